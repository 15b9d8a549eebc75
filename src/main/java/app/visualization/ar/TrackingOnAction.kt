/*
 * Sets the AR presenter's AR-enabled flag when invoked as a function.
 */
package app.visualization.ar

import app.configurator2.AppController

object TrackingOnAction : () -> Unit {
    override fun invoke() {
        AppController.getChooserState().arPresenter.isArEnabled = true
    }
}
