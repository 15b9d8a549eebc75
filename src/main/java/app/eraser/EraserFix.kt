/*
 * Drives the eraser fix flow from UI actions by switching 3D modes and handing work to controller
 * callbacks. Begin copies the current base capture. Reset and cancel clear the mask or the whole
 * state and then push the eraser file again.
 */
package app.eraser

import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class EraserFix : EraserTool() {

    fun handleInput(input: ActionDispatcher.Action) {
        runWithController { controller ->
            when (input) {
                ActionDispatcher.Action.ERASER_FIX_BEGIN -> {
                    controller.switchMode(Mode3d.ERASER)
                    // With no current base capture, only the mode switch happens and no state is
                    // cleared.
                    controller.projectController.projectState.state.environment().currentBaseCapture()?.let {
                        clearState()
                        // The copy is stored rather than the project's own capture object.
                        this.capture = it.copy()
                        runWithController(EraserModeApplierAlt(this))
                    }
                }
                ActionDispatcher.Action.ERASER_FIX_APPLY -> {
                    runWithController(StartProcessing(this))
                }
                ActionDispatcher.Action.ERASER_FIX_VALIDATE -> finishErase(controller)
                ActionDispatcher.Action.ERASER_FIX_RESET -> {
                    // The flag is set and the mask file is deleted before pushEraserFile runs.
                    this.resetCapture = true
                    this.maskFile?.delete()
                    this.maskFile = null
                    pushEraserFile(controller)
                }
                ActionDispatcher.Action.ERASER_FIX_CANCEL -> {
                    // Restores the 3D mode the capture was taken in
                    runWithController { target ->
                        capture?.associated3dMode()?.let { target.switchMode(it) }
                    }
                    clearState()
                    pushEraserFile(controller)
                }
                else -> Unit
            }
        }
    }

    /**
     * Finishes any pending erase and always reports true.
     */
    fun beginCapture(): Boolean {
        runWithController { controller ->
            finishErase(controller)
        }
        return true
    }

}
