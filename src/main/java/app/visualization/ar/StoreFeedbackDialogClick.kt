/*
 * Maps store-feedback dialog buttons to chooser actions: neutral and positive both dispatch the
 * finish action, negative dispatches decline.
 */
package app.visualization.ar

import android.content.DialogInterface
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

object StoreFeedbackDialogClick : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        // Any other button value matches no branch, so nothing is dispatched.
        when (which) {
            DialogInterface.BUTTON_NEUTRAL -> {
                AppController.getChooserState().dispatch(ActionDispatcher.Action.STORE_FEEDBACK_FINISH)
            }
            DialogInterface.BUTTON_POSITIVE -> AppController.getChooserState().dispatch(ActionDispatcher.Action.STORE_FEEDBACK_FINISH)
            DialogInterface.BUTTON_NEGATIVE -> AppController.getChooserState().dispatch(ActionDispatcher.Action.STORE_FEEDBACK_DECLINE)

        }
    }

}
