package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator2.AppController
import app.visualization.ar.ArScreen as VisualizationFragment

class ScreenSizeUpdater : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        val controller = AppController.Companion
        // Refreshes the centre view from the distance and orientation states stored in the chooser state.
        screen.updateCenterView(controller.getChooserState().data().distanceState, controller.getChooserState().data().orientationState)
    }
}
