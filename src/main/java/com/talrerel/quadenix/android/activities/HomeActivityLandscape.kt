package com.talrerel.quadenix.android.activities

/** The home screen on tablets (landscape). */
class HomeActivityLandscape : AbstractHomeActivity()
