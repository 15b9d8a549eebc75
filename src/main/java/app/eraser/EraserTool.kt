package app.eraser

import app.configurator3.ConfiguratorController
import app.configurator3.ConfiguratorView
import app.configurator3.ControllerHolder
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File
import java.io.Serializable

/**
 * The eraser's state: the capture being fixed, the corrected photo the eraser wrote for it, and
 * whether the fix was reset to the original photo.
 */
abstract class EraserTool : ControllerHolder() {
    @JvmField
    var capture: BaseCapture? = null
    @JvmField
    var resetCapture = false
    @JvmField
    var maskFile: File? = null

    fun clearState() {
        capture = null
        resetCapture = false
        maskFile?.delete()
        maskFile = null
    }

    /**
     * Shows the eraser's photo (the corrected one, the original after a reset, else the project's
     * capture's own) on the capture scene that the eraser shows, and redraws.
     */
    fun pushEraserFile(controller: ConfiguratorController) {
        controller.projectController.projectState.state.environment().currentBaseCapture()?.let {
            controller.model.showCapturePhoto(it, maskFile?.absolutePath ?: if (resetCapture) it.originalPhoto else it.photoToDisplay())
        }
        controller.refreshUi()
    }

    /**
     * Makes the corrected photo the capture's photo (a reset clears it), hands the capture to the
     * controller and goes back to the capture's own 3D mode.
     */
    fun finishErase(controller: ConfiguratorController) {
        val fixed = capture ?: return
        val file = maskFile
        if (resetCapture) {
            fixed.setPhoto(null)
        } else if (file != null) {
            fixed.setPhoto(Model.files().copyFile(file.absolutePath, BaseCapture.correctedCapturePath(fixed.originalPhoto)))
        }
        clearState()
        controller.onCaptureChanged(fixed, false)
        fixed.associated3dMode()?.let { controller.switchMode(it) }
    }

    fun save(map: MutableMap<Enum<*>, Serializable>) {
        maskFile?.let { map[ConfiguratorView.ConfiguratorFlag.ERASER_TEMP_FILE] = it.absolutePath }
        map[ConfiguratorView.ConfiguratorFlag.ERASER_RESET_CAPTURE] = resetCapture
        (capture as? Serializable)?.let { map[ConfiguratorView.ConfiguratorFlag.ERASER_CAPTURE] = it }
    }

    fun restore(map: Map<Enum<*>, Serializable>?) {
        if (map == null) return
        maskFile = (map[ConfiguratorView.ConfiguratorFlag.ERASER_TEMP_FILE] as String?)?.let { File(it) }
        resetCapture = map[ConfiguratorView.ConfiguratorFlag.ERASER_RESET_CAPTURE] as Boolean? ?: false
        capture = map[ConfiguratorView.ConfiguratorFlag.ERASER_CAPTURE] as BaseCapture?
    }

    companion object {
        @JvmStatic
        fun pushEraserFileOf(tool: EraserTool, controller: ConfiguratorController) = tool.pushEraserFile(controller)

        @JvmStatic
        fun setResetCaptureOf(tool: EraserTool, reset: Boolean) {
            tool.resetCapture = reset
        }

        @JvmStatic
        fun setMaskFileOf(tool: EraserTool, file: File?) {
            tool.maskFile = file
        }
    }
}
