/*
 * Subscribes to the project data layer for this project's id and delivers results on the main
 * thread to DeletedProjectHandler and ProjectDeleteErrorHandler.
 */
package app.fragments

import io.reactivex.rxjava3.disposables.Disposable
import com.google.common.collect.Lists
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ProjectDeletionAction(
    private val project: Project,
    private val presenter: ProjectController,
) : () -> Disposable {
    override fun invoke(): Disposable {
        // The caller holds the returned Disposable; disposing it stops further delivery.
        return DataLayerRegistry.projectData.observeIds(Lists.newArrayList(project.id())).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DeletedProjectHandler(presenter, project),
                ProjectDeleteErrorHandler(presenter, project),
            ) {
                // On completion the selection is cleared, as on the error path, while the onNext
                // path leaves it as it is.
                presenter.selectedProject = null
            }
    }
}
