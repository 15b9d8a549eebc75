package app.configurator

import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.configurator2.AppController
import kotlin.jvm.internal.Lambda
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class ConfigurationDownloadTask(
    @JvmField val configuration: Configuration,
    @JvmField val callback: Consumer<Configuration>?,
    @JvmField val onError: Consumer<Throwable>?
) : Lambda<Disposable>(0), () -> Disposable {
    /**
     * The work runs on Schedulers.io() and its result is delivered on the UI scheduler. Success goes to
     * callback and failure to onError, and the result of single.l is returned.
     */
    override fun invoke(): Disposable {
        val single = Single.fromCallable { ConfigurationHelper.loadPredefinedProject(configuration); configuration }.subscribeOn(Schedulers.io())
            .observeOn(AppController.current().uiScheduler())
        val forwarder = ConfigurationForwarder(callback)
        val successConsumer = ForwardingConsumer(forwarder, 25)
        val errorForwarder = ThrowableForwarder(onError)
        return single.subscribe(successConsumer, CallbackConsumer(errorForwarder, 26))
    }
}
