/*
 * Starts loading for a project edit state when invoked. It builds the configurator state
 * observable from source, flat-maps it through LoadResultMapper, and subscribes on the computation
 * scheduler. Results are delivered on the application's configured scheduler to a CallbackConsumer
 * wrapping ConfiguratorOpenAction, and failures go to errorConsumer.
 */
package app.configurator

import app.caldaro.ProjectEditState
import app.catalog.LambdaMapper
import app.configurator2.AppController
import app.deeplink.CallbackConsumer
import app.fragments.SwitchedAction
import app.functional.Action
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class RetrySubscription(
        private val source: ProjectEditState,
        private val errorConsumer: Consumer<Throwable>)
    : () -> Disposable {

    val terminateAction: Action? = null

    /**
     * Each call creates a new subscription, and the returned Disposable cancels that chain only.
     */
    override fun invoke(): Disposable {
        return ConfiguratorOpener.stateObservable(source)
                .flatMap(LoadResultMapper(source))
                .subscribeOn(Schedulers.computation())
                .observeOn(AppController.appImplementation.getGlobalConfig())
                .doOnTerminate(SwitchedAction(terminateAction, 3))
                .subscribe(
                        CallbackConsumer(ConfiguratorOpenAction(errorConsumer), 25),
                        errorConsumer
                )
    }
}
