package app.eraser

import app.command2.ModelLoader
import app.commands.CommandConfigureMode
import app.commands.CommandSimpleAction
import app.configuration.DialogManager
import app.configurator.ConfigurationHelper
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class RequestCaptureAction(
    val controller: ConfiguratorCapturesImpl
) : (ConfiguratorController) -> Unit {

    override fun invoke(p1: ConfiguratorController) {
        with(p1) {
            if (!dialogManager.hasDialogs()) {
                if (controller.state == ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE) {
                    controller.state = ConfiguratorCaptures.CaptureState.WAITING_FOR_RESULT
                    dialogManager.requestDialog(DialogManager.DialogType.CAPTURE, null)
                    // Once the pose is taken, the engine goes to the capture scene, whose renderer
                    // hands the pose out with the frame's pixels.
                    val captureScene = ConfigurationHelper.modeToLayerId(Mode3d.FREEZE)
                    // Filled under the lock the render loop takes its commands with.
                    synchronized(ModelLoader::class.java) {
                        CommandSimpleAction(0).run {
                            onDone = ModelLoader.CompletionCallback { CommandConfigureMode(1).index = captureScene }
                            onError = ModelLoader.ErrorCallback(p1.mPhotoEditors::onCaptureFailed)
                        }
                    }
                }
                controller.refreshViewsOf()
            }
        }
    }
}
