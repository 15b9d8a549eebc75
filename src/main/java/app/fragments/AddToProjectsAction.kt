/*
 * A no-argument callback that passes the held presenter and project views to
 * RecapController.saveProjects, together with the form type's addToProjects value.
 */
package app.fragments

import app.project.callbacks.ProjectFormType
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

class AddToProjectsAction(
    private val presenter: RecapController,
    private val projects: List<ProjectRecapView>,
    private val recap: ProjectFormType,
) : () -> Unit {
    override fun invoke() {
        RecapController.saveProjects(presenter, projects, recap.addToProjects)
    }
}
