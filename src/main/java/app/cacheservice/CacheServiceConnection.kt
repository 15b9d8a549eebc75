package app.cacheservice

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import app.bridge.CacheServiceBinder
import app.bridge.CacheServiceCallback
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler

/**
 * Connection between the splash screen and the cache service: forwards the service's
 * events to [listener] and unbinds from the service.
 */
class CacheServiceConnection {
    /**
     * Service events may arrive on binder threads, so this handler moves every listener call to
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Receives the cache service's events on the main thread.
     */
    interface Listener {
        fun onServiceConnected()
        fun onDownloadStarted()
        fun onError(e: Throwable?, tryAnyway: Boolean)
        fun onStepStarted(title: String?, text: String?, stepIndex: Int)
        fun onDownloadFinished()
        fun onProgress(title: String?, text: String?, progressValue: Int)
        fun onDownloadStopped()
    }

    var listener: Listener? = null
    var service: CacheServiceBinder? = null
    /**
     * Calls to the service are made only while this is true. Unbind clears it and unbinds only if
     * it was set.
     */
    var isBound = false

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder: CacheServiceBinder =
                CacheServiceBinder.Stub.asInterface(iBinder)
            // If registering fails, the binder is still kept, so calls work but no events come
            // back.
            try {
                binder.registerCallback(callback)
            } catch (ignored: RemoteException) {
            }
            this@CacheServiceConnection.service = binder
            // This runs only after the binder is stored, so calls made from onConnected reach the
            // service when bound.
            listener?.onServiceConnected()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Later calls then return false or do nothing until a new connection. isBound is left
            // unchanged, so unbind still unbinds.
            this@CacheServiceConnection.service = null
        }
    }

    /**
     * Runs [block] on the main thread for the listener set at the time of the call, if any.
     */
    private fun post(block: Listener.() -> Unit) {
        // The listener is captured now, so a listener set later does not get this event. With no
        // listener set, the event is dropped.
        val current = listener ?: return
        handler.post { current.block() }
    }

    /**
     * An instance of the callback interface, which pass the service's delivered events to
     * [listener].
     */
    private val callback = object : CacheServiceCallback.CacheServiceCallbackStub() {
        override fun onDismissed() = post { onDownloadFinished() }

        override fun onError(errorBundle: Bundle?) {
            // A null bundle is ignored. The error may still be null when the key is missing, and
            // fatal defaults to false.
            if (errorBundle != null) {
                val error = errorBundle.getSerializable("THROWABLE_KEY") as Throwable?
                val fatal = errorBundle.getBoolean("IS_FATAL_KEY", false)
                post { onError(error, fatal) }
            }
        }

        override fun onMessage(
            title: String,
            text: String,
            how: Int,
        ) = post { onStepStarted(title, text, how) }

        override fun onStopped() = post { onDownloadStopped() }

        override fun onWarning(
            title: String,
            text: String,
            how: Int,
        ) = post { onProgress(title, text, how) }

        override fun onIdle() = post { onDownloadStarted() }

        override fun onDownloadComplete() = post { onDownloadFinished() }

        override fun onSyncProgress(statusText: String?, progressText: String?, progressValue: Int) =
            post { onProgress(statusText, progressText, progressValue) }

        override fun onDownloadProgress(statusText: String?, progressText: String?, progressValue: Int) =
            post { onProgress(statusText, progressText, progressValue) }

        // Sent once the service's logout has run.
        override fun notifyChanged() = post { onDownloadStopped() }
    }

    /**
     * Passes [flag] to the cache service while bound; errors go to [errorHandler].
     */
    fun setServiceFlag(errorHandler: ReportHandler, flag: Boolean) {
        // With no service, or when not bound, the flag is dropped without any error.
        service?.let {
            if (isBound) {
                try {
                    it.setFlag(flag)
                } catch (error: RemoteException) {
                    errorHandler.handle(ErrorReport.fromException(error).state)
                }
            }
        }
    }

    /**
     * Asks the cache service to start a download in [downloadMode].
     * @return the service's answer, or false when unbound or when the call failed.
     *
     * @see CacheServiceBinder.startDownload
     */
    fun requestDownload(
        downloadMode: SplashScreenActivity.SplashscreenDownloadMode,
        errorHandler: ReportHandler,
    ): Boolean {
        service?.let {
            if (isBound) {
                try {
                    // The mode is passed to the service by its enum name.
                    it.startDownload(downloadMode.name)
                    return true
                } catch (error: RemoteException) {
                    errorHandler.handle(ErrorReport.fromException(error).state)
                }
            }
        }
        return false
    }

    /**
     * Asks the cache service whether it is ready.
     * @return the service's answer, or false when unbound or when the call failed.
     *
     * @see CacheServiceBinder.isReady
     */
    fun checkStatus(errorHandler: ReportHandler): Boolean {
        service?.let {
            if (isBound) {
                try {
                    return it.isReady
                } catch (error: RemoteException) {
                    errorHandler.handle(ErrorReport.fromException(error).state)
                }
            }
        }
        return false
    }

    /**
     * Whether the service holds a download of [downloadMode] that can be resumed; false when
     * unbound or when the call failed.
     */
    fun hasPausedDownload(
        downloadMode: SplashScreenActivity.SplashscreenDownloadMode,
        errorHandler: ReportHandler,
    ): Boolean = ask(errorHandler) { it.canDownload(downloadMode.name) }

    /** Whether the service is synchronizing; false when unbound or when the call failed. */
    fun isDownloading(errorHandler: ReportHandler): Boolean = ask(errorHandler) { it.isSynchronizing }

    /** Whether the running download can be paused; false when unbound or when the call failed. */
    fun canPause(errorHandler: ReportHandler): Boolean = ask(errorHandler) { it.hasActiveDownload() }

    private fun ask(errorHandler: ReportHandler, query: (CacheServiceBinder) -> Boolean): Boolean {
        service?.let {
            if (isBound) {
                try {
                    return query(it)
                } catch (error: RemoteException) {
                    errorHandler.handle(ErrorReport.fromException(error).state)
                }
            }
        }
        return false
    }

    /**
     * Unbind safely the [CacheServiceConnection].
     * @param context: the context whose application context unbinds from the service.
     */
    fun unbind(context: Context) {
        // Unbinding goes through the application context, so the service must have been bound
        // through it too.
        val applicationContext = context.applicationContext
        // Both failures are ignored, so unbinding still goes on when never connected or when the
        // service has died.
        try {
            // NullPointerException may happen.
            service!!.unregisterCallback(callback)
        } catch (notNecessary: RemoteException) {
        } catch (notNecessary: NullPointerException) {
        }
        service = null
        // The flag prevents unbinding twice, since unbindService throws IllegalArgumentException
        // for a connection that is not bound.
        if (isBound) {
            isBound = false
            applicationContext.unbindService(serviceConnection)
        }
    }
}
