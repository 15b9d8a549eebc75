package app.visualization.ar

import android.content.DialogInterface
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * The unsaved-project dialog's save button saves the project.
 */
object ProjectNeedsSavingClick : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.PROJECT_SAVE)
    }
}
