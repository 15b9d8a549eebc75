/*
 * Reacts to a deleted project id by showing the held project in every registered dialog view and,
 * if the chooser is active, closing that id there.
 */
package app.fragments

import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Project

class DeletedProjectHandler(
    private val presenter: ProjectController,
    private val project: Project,
) : (Long) -> Unit {
    override fun invoke(deletedProject: Long) {
        // The dialogs receive the held project, while the chooser closes the id that was emitted.
        presenter.projectListeners.dialogViews.forEach { view -> view.showDialog(project) }
        // If in chooser, close it.
        if (AppController.getChooserState().isActive) {
            AppController.getChooserState().data().closeProject(deletedProject)
        }
    }
}
