/*
 * Runs EmptyProjectTask on the io scheduler and observes on the main thread, passing each emitted
 * value to ProjectDeletedHandler and each error to ErrorLogger.
 */
package app.fragments

import io.reactivex.rxjava3.disposables.Disposable
import app.data.row.DataLayerRegistry
import app.project.callbacks.EmptyProjectTask
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ProjectsLoadAction(private val presenter: ProjectController) : () -> Disposable {
    override fun invoke(): Disposable {
        val repository = DataLayerRegistry.projectData
        // BUFFER keeps every emission queued if the main thread falls behind.
        return Flowable.create(EmptyProjectTask(repository), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ProjectDeletedHandler(presenter)(it as Long) }, { ErrorLogger(presenter)(it) }) { presenter.loadProjects(false) }
    }
}
