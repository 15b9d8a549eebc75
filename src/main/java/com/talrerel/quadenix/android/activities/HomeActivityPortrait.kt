package com.talrerel.quadenix.android.activities

/** The home screen on phones (portrait). */
class HomeActivityPortrait : AbstractHomeActivity()
