package app.eraser

import app.command2.ModelLoader
import app.commands.CommandSimpleAction
import app.configuration.DialogManager
import app.configurator3.ConfiguratorController

class RequestCaptureAction(
    val controller: ConfiguratorCapturesImpl
) : (ConfiguratorController) -> Unit {

    override fun invoke(p1: ConfiguratorController) {
        with(p1) {
            if (!dialogManager.hasDialogs()) {
                if (controller.state == ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE) {
                    controller.state = ConfiguratorCaptures.CaptureState.WAITING_FOR_RESULT
                    dialogManager.requestDialog(DialogManager.DialogType.CAPTURE, null)
                    CommandSimpleAction(0).run {
                        onDone = null
                        onError = ModelLoader.ErrorCallback(p1.mPhotoEditors::onCaptureFailed)
                    }
                }
                controller.refreshViewsOf()
            }
        }
    }
}
