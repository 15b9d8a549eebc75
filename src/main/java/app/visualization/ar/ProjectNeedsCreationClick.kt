package app.visualization.ar

import android.content.DialogInterface
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * The project creation dialog's save button starts creating the project.
 */
object ProjectNeedsCreationClick : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.PROJECT_CREATE)
    }
}
