/*
 * Click handler that dispatches the secondary direct-send action to the chooser state; the clicked
 * view is not read.
 */
package app.visualization.ar

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

object DirectSendSecondaryClick:(View)->Unit{
    override fun invoke(view: View) {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.DIRECT_SEND_BUTTON_SECONDARY)
    }

}
