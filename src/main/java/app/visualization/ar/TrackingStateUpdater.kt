/*
 * Pushes each tracking phase directly into the chooser state's top bar as its state.
 */
package app.visualization.ar

import app.configurator2.AppController
import app.tracking.Initialization

object TrackingStateUpdater : (Initialization.TrackingPhase) -> Unit {
    override fun invoke(it: Initialization.TrackingPhase) {
        AppController.getChooserState().getTopBar().setState(it)
    }
}
