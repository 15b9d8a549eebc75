/*
 * Each call builds the Completable from prepareRecapViews over the shared views list and
 * subscribes to it. On success it runs ActionRunnable with the same views, the origin project and
 * index 0, and on failure it runs ErrorDisplayer. The returned Disposable lets the caller cancel
 * the job.
 */
package app.fragments

import io.reactivex.rxjava3.disposables.Disposable
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView

internal class PrepareRecapTask (
    private val controller: RecapController,
    private val views: MutableList<ProjectRecapView>,
    private val origin: Project
) : () -> Disposable {
    override fun invoke(): Disposable {
        val handler = controller.prepareRecapViews(views)
        val onSaved = ActionRunnable(controller, views, origin, 0)
        val onFailed = ErrorDisplayer(controller)

        return handler.subscribe(onSaved) { onFailed(it) }
    }
}
