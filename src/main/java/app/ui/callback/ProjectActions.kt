/*
 * Sends a ProjectEditState, exports a nullable File or opens a Project; send and export also take
 * an ActionDispatcher.Action.
 */
package app.ui.callback

import app.caldaro.ProjectEditState
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.File

interface ProjectActions {
    fun sendTo(projectEditState: ProjectEditState, action: ActionDispatcher.Action)

    fun exportFile(file: File?, action: ActionDispatcher.Action)

    fun openProject(project: Project)
}
