/*
 * Loads a project from the cart storage on the io scheduler, using recap views sorted by project.
 * A loaded project is then refreshed, and the caller is told through onComplete or onError. The
 * subscription is registered in `subscriptions` under a fixed key.
 */
package app.cart

import app.capture.storage.ProjectCallable
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.database.StorageHolder
import app.presenter.BasePresenter
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import java.util.Objects
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Maybe

class CartHelper : BasePresenter() {
    fun subscribe(
        subscriptions: DisposableRegistry,
        onComplete: Action,
        onError: Consumer<Throwable>,
        recapViews: List<ProjectRecapView>,
        project: Project?,
        forceEditableCopy: Boolean,
    ) {
        subscriptions.replaceWith("CartHelperSubscription") {
            val callable = ProjectCallable(StorageHolder.cartStorage, ProjectRecapView.sortByProject(recapViews), project, forceEditableCopy)
            val scheduler = Schedulers.io()
            Objects.requireNonNull(scheduler, "scheduler is null")
            // Maybe.fromCallable completes empty when the callable returns null. In that case the
            // refresh is skipped but onComplete still runs. ignoreElement drops the loaded
            // project, so callers only see completion.
            Maybe.fromCallable(callable).subscribeOn(scheduler).doOnSuccess { EditableCopyAction(it as Project) }.ignoreElement()
                .subscribeOn(scheduler)
                .observeOn(AppController.appImplementation.getGlobalConfig())
                .subscribe(onComplete, onError)
        }
    }
}
