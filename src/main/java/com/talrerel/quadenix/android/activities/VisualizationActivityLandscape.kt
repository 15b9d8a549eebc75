package com.talrerel.quadenix.android.activities

/** The configurator on tablets (landscape). */
class VisualizationActivityLandscape : AbstractVisualizationActivity()
