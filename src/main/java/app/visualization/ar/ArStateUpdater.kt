/*
 * Stores each orientation state in the chooser state's data, then tells that data's listener that
 * the user context changed.
 */
package app.visualization.ar

import app.configurator2.AppController
import app.tracking.Initialization

object ArStateUpdater : (Initialization.OrientationState) -> Unit {
    override fun invoke(it: Initialization.OrientationState) {
        AppController.getChooserState().data().apply {
            orientationState = it
            listener.onUserContextStateChanged()
        }
    }
}
