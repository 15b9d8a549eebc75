/*
 * Shows a dialog on the controller, but only when no project is waiting to open and this is the
 * first request for its type. It then releases one request from every other open dialog, and
 * notifies settings with a callback that runs the caller's action. Finally it records the type as
 * displayed.
 */
package app.configuration

import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import app.functional.Action
import app.functional.Callback

internal class ShowDialogAction(model: DialogManager, dialogType: DialogManager.DialogType, data: Action?) :
    (ConfiguratorController) -> Unit {
    private val model: DialogManager
    private val dialog: DialogManager.DialogType
    private val data: Action?
    init {
        this.model = model
        dialog = dialogType
        this.data = data
    }

    override fun invoke(factory: ConfiguratorController) {
        if ((factory.state.pendingOpen == null) && DialogManager.Companion.acquireDialog(
                model,
                dialog
            )
        ) {
            DialogManager.Companion.dismissOtherDialogs(model, dialog)
            val settings = AppController.Companion.settings
            DialogManager.Companion.isModelLoaded(model)
            settings.notifyEvent(dialog, Callback { data?.run() })
            DialogManager.Companion.getDialogs(model).add(dialog)
        }
    }
}
