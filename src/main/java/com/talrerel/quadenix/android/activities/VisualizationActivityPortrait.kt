package com.talrerel.quadenix.android.activities

/** The configurator on phones (portrait). */
class VisualizationActivityPortrait : AbstractVisualizationActivity()
