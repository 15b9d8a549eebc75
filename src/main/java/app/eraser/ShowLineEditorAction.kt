/*
 * Opens the line editor for the current base capture. When there is no photo but a capture exists,
 * an error report is filed instead.
 */
package app.eraser

import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import diagnostics2.ErrorReport

object ShowLineEditorAction : (ConfiguratorController) -> Unit {
    override fun invoke(p1: ConfiguratorController) {
        val capture = p1.projectController.projectState.state.environment().currentBaseCapture()
        val photoPath = capture?.photoToDisplay()
        if (photoPath != null) {
            // The switch comes first, since SavePhotoAction acts only when the mode is
            // LINE_EDITOR.
            p1.switchMode(Mode3d.LINE_EDITOR)
            // The editor's scene takes the capture's photo and lines.
            SavePhotoAction(p1)
        } else if (capture != null) {
            AppController.current().platform().report(ErrorReport.forError(NullPointerException("Capture photo is null")).value)
        }
    }
}
