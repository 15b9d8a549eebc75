package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import app.project.callbacks.ProjectFormType

class ProjectRecapLoader(
    private val presenter: RecapController,
    private val projects: List<ProjectRecapView>,
    private val recap: ProjectFormType,
) : () -> Any {
    override fun invoke(): Any {
        // Recap views are prepared first, then ActionRunnable runs. Failures show a displayed
        // error report.
        return RecapController.prepareRecapViews(presenter, projects).k(
            ActionRunnable(presenter, projects, recap),
            ErrorMessageHandler(presenter),
        )
    }
}
