package app.eraser

import app.command.EditorLoadCommand
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import java.io.File

object SavePhotoAction : (ConfiguratorController) -> Unit {

    override fun invoke(p1: ConfiguratorController) {
        with(p1.projectController) {
            if (mode3d == Mode3d.LINE_EDITOR) {
                val capture = projectState.state.environment().currentBaseCapture()
                val photoPath = capture?.photoToDisplay()?.let { File(it) }?.absolutePath
                val lines = capture?.lines()
                if (photoPath != null) {
                    EditorLoadCommand(1).run {
                        path = photoPath
                        label = lines
                        onDone = null
                        onError = null
                    }
                }
            }
        }
    }
}
