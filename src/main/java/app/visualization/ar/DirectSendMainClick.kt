/*
 * Click handler that dispatches the main direct-send action to the chooser state, whatever view
 * was clicked.
 */
package app.visualization.ar

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

object DirectSendMainClick:(View)->Unit{
    override fun invoke(view: View) {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.DIRECT_SEND_BUTTON_MAIN)
    }

}
