package app.configurator

import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.configurator2.AppController
import kotlin.jvm.internal.Lambda

class ConfigurationDownloadTask(
    @JvmField val configuration: Configuration,
    @JvmField val callback: cf.f<Configuration>?,
    @JvmField val onError: cf.f<Throwable>?
) : Lambda<Any>(0), () -> Any {
    /**
     * The work runs on yf.a_2.b and its result is delivered on the UI scheduler. Success goes to
     * callback and failure to onError, and the result of single.l is returned.
     */
    override fun invoke(): Any {
        val single = ze.z_2.h(com.google.firebase.heartbeatinfo.c_2(configuration, 1)).n(yf.a_2.b)
            .k(AppController.current().uiScheduler())
        val forwarder = ConfigurationForwarder(callback)
        val successConsumer = ForwardingConsumer(forwarder, 25)
        val errorForwarder = ThrowableForwarder(onError)
        return single.l(successConsumer, CallbackConsumer(errorForwarder, 26))
    }
}
