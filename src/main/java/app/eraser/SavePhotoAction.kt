/*
 * Loads the current base capture's photo and lines into the editor scene, acting only in
 * LINE_EDITOR mode. It does nothing when there is no capture or no photo.
 */
package app.eraser

import app.command.EditorLoadCommand
import app.command2.ModelLoader
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import java.io.File

object SavePhotoAction : (ConfiguratorController) -> Unit {

    override fun invoke(p1: ConfiguratorController) {
        with(p1.projectController) {
            if (mode3d == Mode3d.LINE_EDITOR) {
                val capture = projectState.state.environment().currentBaseCapture()
                // The photo path is resolved to an absolute path before the command receives it.
                val photoPath = capture?.photoToDisplay()?.let { File(it) }?.absolutePath
                // Lines may be null even when a photo exists; they are passed on as the label
                // unchanged.
                val lines = capture?.lines()
                // Filled under the lock the render loop takes its commands with.
                if (photoPath != null) synchronized(ModelLoader::class.java) {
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
