package app.eraser

import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import diagnostics2.ErrorReport

object ShowLineEditorAction : (ConfiguratorController) -> Unit {
    override fun invoke(p1: ConfiguratorController) {
        val capture = p1.projectController.projectState.scene.environment().currentBaseCapture()
        val photoPath = capture?.photoToDisplay()
        if (photoPath != null) {
            p1.switchMode(Mode3d.LINE_EDITOR)
        } else if (capture != null) {
            AppController.services.report(ErrorReport.ErrorResult.create(NullPointerException("Capture photo is null")).state)
        }
    }
}
