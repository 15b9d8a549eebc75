/*
 * Prepares recap views for the given projects and subscribes, sending results to ActionRunnable
 * and failures to ErrorMessageHandler; the caller holds the returned Disposable.
 */
package app.fragments

import io.reactivex.rxjava3.disposables.Disposable
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import app.project.callbacks.ProjectFormType

class ProjectRecapLoader(
    private val presenter: RecapController,
    private val projects: MutableList<ProjectRecapView>,
    private val recap: ProjectFormType,
) : () -> Disposable {
    override fun invoke(): Disposable {
        val onFailed = ErrorMessageHandler(presenter)
        // ActionRunnable receives the same mutable list and recap type that were given to
        // prepareRecapViews.
        return presenter.prepareRecapViews(projects).subscribe(
            ActionRunnable(presenter, projects, recap, 1),
        ) { onFailed(it) }
    }
}
