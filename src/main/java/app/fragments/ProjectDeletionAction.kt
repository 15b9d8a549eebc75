package app.fragments

import com.google.common.collect.Lists
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ProjectDeletionAction(
    private val project: Project,
    private val presenter: ProjectController,
) : () -> Any {
    override fun invoke(): Any {
        // Watches only this project's id. Completion clears the selection, as the error handler
        // also does.
        return DataLayerRegistry.projectData.observeIds(Lists.newArrayList(project.id())).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DeletedProjectHandler(presenter, project),
                ProjectDeleteErrorHandler(presenter, project),
            ) {
                ProjectController.setSelectedProject(presenter, null)
            }
    }
}
