/*
 * On a failed project deletion, reports the error silently with the project attached, passes it to
 * the activity, and clears the selected project.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.Project
import diagnostics2.ErrorReport

class ProjectDeleteErrorHandler(
    private val presenter: ProjectController,
    private val project: Project,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // The activity is read first, so a null activity throws before anything is reported.
        val activity = presenter.activity!!
        val errorState = ErrorReport.writer.silentReport(throwable)
        errorState.withProject(project)
        activity.handle(errorState.state)
        presenter.selectedProject = null
    }
}
