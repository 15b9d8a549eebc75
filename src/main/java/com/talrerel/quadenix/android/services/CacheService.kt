/*
 * Runs the cache download as a bound Android service: a client starts a mode through the AIDL
 * binder, and startDownload picks one of three stages from the cache status: API endpoint
 * refreshes through refreshApi, a database post process through startPostProcess, or file
 * downloads through downloadFiles. The stages chain forward: an API refresh completes into
 * DownloadStepTask, the post process calls downloadFiles, and the file stage hands its work to
 * FilesDownload. Progress goes into DownloadProgressTracker, is cached in fields that the binder
 * getters read, and is pushed to the registered callback and the notification.
 * handleDownloadError, which downloadFiles and startPostProcess call on failure, decides whether
 * to wipe data, retry at once, count down and retry, or report. The flags isSynchronizing,
 * isDownloadActive, isFilesStep, isPostProcessing and isPostProcessStep, together with endpoint,
 * decide where a restart resumes.
 */
package com.talrerel.quadenix.android.services

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.StatFs
import android.text.format.DateUtils
import android.util.Log
import app.api.calls.ObjectsDiffFetcher as ApiDataMapper
import app.api.calls.ApiCallBuilder as ApiRequests
import app.api.calls.ApiServiceProvider
import app.api.calls.CacheDateFunction as DateConverter
import app.api.calls.ToRemoveFlow as RemoveCallMapper
import app.api.calls.DateFromContent as ServerDateParser
import app.api.calls.TimeEndpointSupplier as ServerDateSupplier
import app.bridge.CacheServiceBinder
import app.bridge.CacheServiceCallback
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Date
import com.talrerel.quadenix.core.model.objects.server.Document
import kotlin.Pair
import app.configuration.creation.DataRequirement as RequirementLevel
import app.dbcache.CacheApi
import app.dbcache.CacheStatus
import app.data.row.DataLayerRegistry
import api.cache.ApiManager as CacheDownloader
import api.cache.DownloadProgressListener as DownloadProgressAdapter
import api.cache.DownloadProgressTracker
import api.cache.DownloadProgressTracker.DownloadStage
import api.cache.EndpointCalls
import api.cache.ListLongPairFactory as IdsDifference
import api.cache.ProgressListener
import download.TableRemover
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import app.error2.ApplicationException
import app.error2.ArgumentException
import app.error2.CodedException
import app.error2.ConfigException
import app.error2.TypedException
import app.error2.WrappedException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import java.math.RoundingMode
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import app.settings.AppParameters
import app.error.RetryTimeoutException
import parameters.AppParameters.AppParameterHelpers as DownloadSettings
import app.database.DatabaseHolder
import app.database.StorageHolder
import app.deeplink.getFlavorString
import app.cacheservice.DownloadStepTask
import app.cacheservice.CacheServiceTask
import app.cacheservice.DownloadNotifier
import app.configurator.DisposableRegistry
import app.configurator.ExecutorSubmitter as DownloadProgressMapper
import app.configurator.TaskWrapperFactory as DownloadedFileMapper
import app.configurator.Downloader2
import app.configurator.RetryHandler
import app.configurator.RetryHandler.ErrorClassifier
import tasks.FileRequestMapper
import app.configurator.JobRegistry
import util.AppUtils
import io.reactivex.rxjava3.internal.operators.single.SingleCache
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.functions.Supplier
import org.reactivestreams.Publisher
import data.sync.ValueMap

/**
 * As a ProgressListener, its onProgress shows byte or percent progress, and downloadFiles also
 * calls it directly to show where a resumed file download starts. As a ReportHandler, handle turns
 * a failure into a download-failed notification; deleteApiData and notifyError both use it.
 */
class CacheService : Service(), ReportHandler, ProgressListener {

    /**
     * Keys under which fileQueue and logoutQueue register work; refreshApi uses the endpoint
     * itself as the key instead.
     */
    enum class Channel {
        FILES,
        LOGOUT
    }

    /* Variables used to know if something here is running. */
    private var isSynchronizing = false
    /**
     * Mode of the running sync. setSynchronizing(false) clears it, so code that still needs it
     * afterwards must copy it first, as handleDownloadError does.
     */
    private var downloadMode: SplashscreenDownloadMode? = null
    var isDownloadActive // Is an API download running ?
    = false
    /**
     * Set once downloadFiles starts. prepareDownloadStep and startDownload read it to tell the
     * file stage from the API stage, and deleteApiData and refreshApi reset it.
     */
    internal var isFilesStep = false
    var endpoint // Currently downloading endpoint if isDownloadActive is true.
            : APIEndpoint? = null // else this is the next endpoint to download if something must be downloaded.
    private var isPostProcessing // Is the post process actually running ?
    = false
    var isPostProcessStep // Does the process need a post process or is the last step running ?
    = false
    /**
     * Last value handed to the notification by showSyncProgress, or 0 when that call promoted the
     * service to foreground; exposed through getProgress.
     */
    var progress = 0
    private var lastSyncTime: Long? = null // Time of the last download error
    /**
     * Immediate restarts after local errors. handleDownloadError allows up to three before falling
     * back to the countdown, then resets it to 0.
     */
    internal var retryCount = 0
    /**
     * Start of the ten-minute window in which countdown retries are still scheduled.
     * resetRetryWindow and stopDownload clear it, so a new start from the client gets a full
     * window.
     */
    private var firstErrorTime: Long? = null
    /* Stage that failed, kept for the countdown retry message after the stage flags are cleared. */
    private var retryFromApi = false
    private var retryFromPostProcess = false

    /**
     * Set by logout and reported by both isLogoutPending and isReady on the binder.
     */
    var isLogoutPending = false

    /* Variables used to store service's state and provide display facilities. */
    var callback: CacheServiceCallback? = null
    /**
     * Display cache filled by showSyncProgress and onProgress and cleared by resetProgress. A
     * client that binds mid-download can read the current texts through the binder getters instead
     * of waiting for the next callback.
     */
    private var hasStatusText = false
    private var progressValue = 0
    private var progressText: String? = null
    private var statusText: String? = null

    /* Notification */
    private var notificationHelper: DownloadNotifier? = null

    /* AIDL */
    private val binder: CacheServiceBinder.Stub =
        object : CacheServiceBinder.Stub() {
            // Only one client is kept, and a later registration replaces the earlier one. AIDL
            // calls like this arrive on binder threads.
            override fun registerCallback(callback: CacheServiceCallback) {
                this@CacheService.callback = callback
            }

            override fun unregisterCallback(callback: CacheServiceCallback) {
                // Keeps a stale client that unregisters after another has taken its place from
                // removing the new one.
                if (this@CacheService.callback == callback) {
                    this@CacheService.callback = null
                }
            }

            override fun hasActiveDownload(): Boolean = this@CacheService.hasActiveDownload()

            override fun isSynchronizing(): Boolean = this@CacheService.isSynchronizing

            override fun isLogoutPending(): Boolean = this@CacheService.isLogoutPending

            override fun logout(silent: Boolean) = this@CacheService.logout(silent)

            // The splash screen's logout, through CacheServiceConnection.setServiceFlag.
            override fun setFlag(flag: Boolean) = this@CacheService.logout(flag)

            // Ready is the logout in progress (CacheServiceConnection.checkStatus reads the same answer).
            override fun isReady(): Boolean = this@CacheService.isLogoutPending

            override fun hasStatusText(): Boolean = this@CacheService.hasStatusText

            override fun getDownloadModeName(): String = downloadMode?.name ?: ""

            override fun getProgress(): Int = this@CacheService.progress

            override fun getProgressText(): String? = this@CacheService.progressText

            override fun getStatusText(): String? = this@CacheService.statusText

            override fun getProgressValue(): Int = this@CacheService.progressValue

            // A start from the client opens a fresh retry window and drops any countdown pending
            // on mainHandler. valueOf throws IllegalArgumentException for a name that is not a
            // SplashscreenDownloadMode.
            override fun startDownload(downloadMode: String) {
                resetRetryWindow()
                this@CacheService.startDownload(
                    SplashscreenDownloadMode.valueOf(downloadMode)
                )
            }

            override fun stopDownloadFromBinder(isLogout: Boolean) = stopDownload(isLogout)

            // A known endpoint means an API download is running or waiting to resume, which always
            // counts. Otherwise only cache statuses that still need files or a post process count.
            override fun canDownload(downloadMode: String): Boolean {
                if (endpoint != null) {
                    return true
                }
                val cache = StorageHolder.cache
                val level = SplashscreenDownloadMode.valueOf(downloadMode).downloadMode
                val status = cache.getCacheStatus(level, false)
                return status == CacheStatus.FILES_TO_DOWNLOAD || status == CacheStatus.NEEDS_POST_PROCESS
            }
        }

    /**
     * Holds the running download work, either the current endpoint's refresh or the FILES job;
     * handleDownloadError and stopDownload dispose everything in it.
     */
    private val fileQueue: DisposableRegistry = DisposableRegistry()
    private val logoutQueue: DisposableRegistry = DisposableRegistry()

    /* The coroutineScope to manage our coroutines. */
    private val coroutineScope: JobRegistry =
        JobRegistry(
            CoroutineScope(
                SupervisorJob() + Dispatchers.Main
            )
        )

    /* An handler to run something on the main thread */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun resetRetryWindow() {
        // Drops every pending countdown step of scheduleRetry, since all of them are posted on
        // this handler.
        mainHandler.removeCallbacksAndMessages(null)
        firstErrorTime = null
    }

    override fun onBind(intent: Intent): IBinder = binder

    /**
     * If the system kills the service, it restarts it and redelivers the last intent. The intent
     * itself is not read, because work is started through the binder.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int = START_REDELIVER_INTENT

    override fun onCreate() {
        // Created first, before anything can reach the many notificationHelper!! uses below.
        notificationHelper = DownloadNotifier(this)
        super.onCreate()
        Log.d("CacheService", "Service created")
    }

    override fun onDestroy() {
        Log.d("CacheService", "Service destroyed")
        // The stop is treated as a logout, wiping the database and the user, only when a sync was
        // running and the required cache is still empty.
        stopDownload(
            isSynchronizing &&
                StorageHolder.cache.getCacheStatus(RequirementLevel.REQUIRED, true) ==
                CacheStatus.EMPTY
        )
        logoutQueue.disposeAll()
        // Cancels the underlying scope, not only the jobs registered in it as cancelAll does in
        // stopDownload.
        coroutineScope.scope.cancel()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d("CacheService", "Service task removed")
        // Same rule as onDestroy: the stop becomes a logout only for a sync that has not yet
        // filled the required cache.
        val isLogout = isSynchronizing &&
            StorageHolder.cache
                .getCacheStatus(RequirementLevel.REQUIRED, true) ==
            CacheStatus.EMPTY
        stopDownload(isLogout)
        logoutQueue.disposeAll()
        super.onTaskRemoved(rootIntent)
    }

    private fun formatProgressPercent(): String {
        // Dividing by 10 turns a progress value out of 1000 into a percent, truncating: 537
        // becomes 53%.
        val progress = progressValue / 10
        return """$progress%"""
    }

    private fun logout(silent: Boolean) {
        val startTime = System.currentTimeMillis()
        // The flag is set before the task runs, so binder queries see the logout at once. The
        // CacheServiceTask is registered on logoutQueue under LOGOUT together with its start time.
        isLogoutPending = true
        logoutQueue.replaceWith(
            Channel.LOGOUT,
            CacheServiceTask(this, silent, startTime)
        )
    }

    /**
     * Called when the last stage completes: clears every stage flag and the saved download size
     * and mode, then lets the client decide what happens to the service.
     */
    internal fun onDownloadFinished() {
        setSynchronizing(false)
        isDownloadActive = false
        isPostProcessing = false
        isPostProcessStep = false
        resetProgress()
        AppParameters.setDownloadSizeId(0L)
        DownloadSettings.setDownloadMode(applicationContext, null)
        var success = false
        if (callback != null) {
            try {
                callback!!.onDownloadComplete()
                success = true
            } catch (ignored: RemoteException) {}
        }
        // A client that received onDownloadComplete takes over. Without one (no callback or a
        // RemoteException), the service leaves a dismissible completed notification with a full
        // bar, leaves foreground and stops itself.
        if (success) {
            notificationHelper!!.stopDownload(this, true)
        } else {
            val helper = notificationHelper!!
            helper.isForeground = false
            synchronized(helper) {
                val builder = helper.builder
                if (builder != null) {
                    builder.setContentTitle(getFlavorString(R.string.download_complete))
                        .setContentText("")
                        .setProgress(1000, 1000, false)
                        .setAutoCancel(true)
                        .setOngoing(false)
                    helper.getNotificationManager(this).notify(1, helper.builder!!.build())
                }
            }
            helper.stopForegroundService(this, false)
            stopSelf()
        }
    }

    /* Counts down the remaining tries every second, then restarts the download. */
    private fun scheduleRetry(mode: SplashscreenDownloadMode, step: Int) {
        // step counts up from 0 once a second, so remainingTries goes 10, 9 … 1 in the retry
        // message, and at step 10, ten seconds after the first call, the download restarts.
        val remainingTries = 10 - step
        val tag = StringBuilder("Automatic retry for : ")
        // The retryFrom flags were captured by handleDownloadError before it cleared the stage
        // flags. The label names the failed stage for the log line written at restart.
        if (retryFromApi && endpoint != null) {
            tag.append(endpoint!!.name)
        } else if (retryFromPostProcess) {
            tag.append("Post process")
        } else {
            tag.append("File download²")
        }
        val message = tag.toString()
        if (remainingTries == 0) {
            mainHandler.post {
                Log.d("CacheService", message)
                startDownload(mode)
            }
        } else {
            // Each tick sends a non-fatal RetryTimeoutException carrying the remaining count to
            // the client through notifyError.
            val report = RetryTimeoutException("Retrying error, step $step")
            report.retryCount = remainingTries
            notifyError(report, false)
            mainHandler.postDelayed(
                {
                    scheduleRetry(mode, step + 1)
                },
                1000
            )
        }
    }

    private fun prepareDownloadStep(
        documentTotalSize: Long,
        downloadedSize: Long
    ): Int {
        // Outside the file step the stage is API, starting from the current endpoint or the first
        // required one. Inside the file step it is POST_PROCESS while a post process is pending,
        // and DOCUMENTS with the given byte sizes otherwise.
        val step: DownloadStage
        if (!isFilesStep) {
            step = DownloadStage.API
            step.nextEndpoint =
                if (endpoint == null) {
                    CacheDownloader.getRequiredEndpoints().first()
                } else {
                    endpoint!!
                }
        } else if (isPostProcessStep) {
            step = DownloadStage.POST_PROCESS
        } else {
            step = DownloadStage.DOCUMENTS
            step.savedDocumentSize = documentTotalSize
            step.alreadyDownloadedDocuments = downloadedSize
        }
        val update = downloadMode!!.isUpdate
        val isFullDownload =
            AppParameters
                .getCachedBoolean(this, "FULL_DOWNLOAD")
        val level = downloadMode!!.downloadMode
        // Estimated mode applies only to a first full download (not an update) with cached JSON
        // enabled at the REQUIRED_WITH_MINIMAL_DATA level. The non-short-circuit and evaluates
        // every operand.
        DownloadProgressTracker.downloading =
            (!update and isFullDownload) and
            Model.controller().isCachedJsonEnabled and
            (level == RequirementLevel.REQUIRED_WITH_MINIMAL_DATA)
        // Only classic mode recomputes the step totals here.
        if (!DownloadProgressTracker.downloading) {
            DownloadProgressTracker.computeSteps()
        }
        when (step) {
            DownloadStage.DOCUMENTS -> {
                // The document stage starts after all API steps and spans 10 steps. It is seeded
                // with the total and already-downloaded bytes, so a resumed download does not
                // start again at zero.
                DownloadProgressTracker.endpointStepsBefore =
                    DownloadProgressTracker.apiSteps
                DownloadProgressTracker.currentEndpointSteps = 10
                DownloadProgressTracker.totalBytes =
                    step.savedDocumentSize ?: 0L
                DownloadProgressTracker.downloadedBytes =
                    step.alreadyDownloadedDocuments ?: 0L
                DownloadProgressTracker.updateProgressSteps()
            }

            DownloadStage.POST_PROCESS -> {
                DownloadProgressTracker.endpointStepsBefore =
                    DownloadProgressTracker.apiSteps
                DownloadProgressTracker.currentEndpointSteps = 0
                DownloadProgressTracker.totalBytes = 0L
                DownloadProgressTracker.downloadedBytes = 0L
                DownloadProgressTracker.updateProgressSteps()
            }

            // The API stage bases its progress on the endpoint, and a missing endpoint is rejected
            // with IllegalArgumentException.
            DownloadStage.API -> {
                DownloadProgressTracker.updateProgressBase(
                    step.nextEndpoint
                        ?: throw IllegalArgumentException(
                            "Cannot prepare download for api step without an endpoint to start with !"
                        )
                )
                DownloadProgressTracker.currentEndpointSteps = 0
                DownloadProgressTracker.totalBytes = 0L
                DownloadProgressTracker.downloadedBytes = 0L
                DownloadProgressTracker.updateProgressSteps()
            }

            else -> Unit
        }

        DownloadProgressTracker.logState(
            "Prepare download : " +
                if (DownloadProgressTracker.downloading) {
                    "Use estimated mode"
                } else {
                    "Use classic mode"
                }
        )
        return DownloadProgressTracker.computeProgress(
            step == DownloadStage.DOCUMENTS
        )
    }

    /**
     * @param endpoint the endpoint or null if you want to delete whole database.
     * @param error if true and endpoint is null, the connected user is reset as well.
     */
    private fun deleteApiData(
        endpoint: APIEndpoint?,
        error: Boolean
    ) {
        // Resets isFilesStep, so prepareDownloadStep treats the next preparation as an API step.
        isFilesStep = false
        Log.d(
            "CacheService",
            if (endpoint != null) {
                "Delete current api (${endpoint.name})"
            } else {
                "Deleting full database"
            }
        )
        // A whole-database wipe forces the next run to be a full download; prepareDownloadStep and
        // hasActiveDownload read this flag.
        if (endpoint == null) {
            AppParameters.setBooleanParameter(
                this,
                "FULL_DOWNLOAD",
                true
            )
        }
        // The table type is passed only for an endpoint listed in getEndpointTypes, after progress
        // is rebased on that endpoint; otherwise null goes along with the whole-database flag.
        // Refresh failures become a failed-download notification through handle.
        StorageHolder.cache.refreshSafely(
            endpoint == null,
            if (endpoint == null || !CacheDownloader.getEndpointTypes().containsKey(endpoint)) {
                null
            } else {
                DownloadProgressTracker.updateProgressBase(endpoint)
                CacheDownloader.getEndpointTypes()[endpoint]
            }
        ) { error: Throwable ->
            handle(ErrorReport.withThrowable(error).state)
        }
        // The user, the stored download mode and the session token are reset only on a
        // whole-database wipe requested as an error. A per-endpoint delete keeps them even with
        // error set, as happens in stopDownload.
        if (endpoint == null && error) {
            Log.d("CacheService", "Reseting connected user")
            AppParameters.resetConnectedUser(false)
            DownloadSettings.setDownloadMode(applicationContext, null)
            ApiServiceProvider.session!!
                .token = null
        }
    }

    /**
     * An API download counts as active only during a full download or with cached JSON enabled;
     * otherwise a running post process or sync counts. handleDownloadError uses this as its
     * local-error test.
     */
    private fun hasActiveDownload(): Boolean {
        if (isDownloadActive) {
            return AppParameters
                .getCachedBoolean(this, "FULL_DOWNLOAD") ||
                Model.controller().isCachedJsonEnabled
        } else {
            return isPostProcessing || isSynchronizing
        }
    }

    private fun startApiDownload(mode: SplashscreenDownloadMode) {
        Date.clearCache()
        // full is passed to refreshApi as its error argument. It is true when resuming an endpoint
        // or finishing a post process.
        val full = endpoint != null || isPostProcessStep
        val startEndpoint: APIEndpoint? =
            if (isPostProcessStep) {
                null
            } else {
                endpoint ?: CacheDownloader.getRequiredEndpoints()[0]
            }
        // Prepared with zero sizes, since neither branch is a document step.
        val progressValue = prepareDownloadStep(0L, 0L)
        // startEndpoint is null only on this branch, so the !! below is never reached with a pending
        // post process.
        if (isPostProcessStep) {
            startPostProcess(mode)
            showSyncProgress(false, progressValue)
        } else {
            showSyncProgress(false, progressValue)
            refreshApi(
                mode,
                CacheDownloader.getEndpointConfig(startEndpoint!!),
                full
            )
        }
    }

    internal fun showSyncProgress(
        useNotification: Boolean,
        progressValue: Int
    ) {
        // Updates nothing unless a sync is running.
        if (isSynchronizing) {
            val synchronizationText =
                getFlavorString(R.string.synchronization)
            hasStatusText = true
            statusText = synchronizationText
            this.progressValue = progressValue
            progressText = formatProgressPercent()
            if (callback != null) {
                try {
                    callback!!.onSyncProgress(
                        synchronizationText,
                        progressText,
                        progressValue
                    )
                } catch (ignored: RemoteException) {
                    /* Cannot communicate with client */
                }
            }
            // With a notification, the service is promoted to foreground and progress is reset to
            // 0. Otherwise the existing notification shows the new value, which is also stored in
            // progress.
            val step = if (useNotification) {
                notificationHelper!!.startForeground(this, synchronizationText)
                notificationHelper!!.isForeground = true
                0
            } else {
                notificationHelper!!.updateProgress(
                    this,
                    synchronizationText,
                    null,
                    progressValue
                )
                progressValue
            }
            progress = step
        }
    }

    /**
     * Central failure path. It first stops all running work, then uses the state from before this
     * call to decide how much data to discard and whether to retry at once, count down and retry,
     * or report.
     */
    internal fun handleDownloadError(throwable: Throwable) {
        val now = System.currentTimeMillis()
        lastSyncTime = now
        fileQueue.disposeAll()
        coroutineScope.cancelAll()
        Downloader2.resetExecutor()
        // Copied before setSynchronizing(false) clears downloadMode.
        val mode = downloadMode
        val cause = AppUtils.unwrapRuntimeException(throwable)
        val isConfigError = ConfigException.isInstanceOf(cause)
        // Evaluated before the flags below are cleared. True means an API download that counts as
        // active, a post process or a sync was running.
        val isLocalError = hasActiveDownload()
        resetProgress()
        val synchronizing = isSynchronizing
        setSynchronizing(false)
        var syncEndpoint = false
        // A non-local error forgets the resume point and only remembers that one existed.
        if (!isLocalError) {
            syncEndpoint = endpoint != null
            endpoint = null
            isPostProcessStep = false
        }
        // A config error wipes the whole database and the user; with endpoint already
        // nulled above, a non-local error wipes the whole database but keeps the user.
        if (isConfigError) {
            deleteApiData(null as APIEndpoint?, true)
        } else if (isDownloadActive) {
            deleteApiData(endpoint, false)
            // After a non-local error that dropped a resume point, the API stage restarts from the
            // first required endpoint.
            if (syncEndpoint) {
                endpoint = CacheDownloader.getRequiredEndpoints()[0]
            }
        }
        retryFromApi = isDownloadActive
        retryFromPostProcess = isPostProcessing
        isDownloadActive = false
        isPostProcessing = false
        // Retries and reports apply only to a sync; otherwise the error is absorbed once the
        // cleanup is done.
        if (synchronizing) {
            retryCount++
            val irrecoverable = (
                cause is ApplicationException || cause is ArgumentException ||
                    cause is WrappedException ||
                    cause is CodedException && cause.code == 404 ||
                    cause is TypedException || cause is ConfigException
                )
            val isRetriableException = !irrecoverable
            // Immediate retry needs a local, recoverable error during an API endpoint with a known
            // mode, up to three times in a row. The fourth consecutive error falls through and
            // resets retryCount to 0.
            if (isLocalError && isRetriableException && mode != null &&
                endpoint != null && retryCount <= 3
            ) {
                startDownload(mode)
                AppUtils.resolveErrorMessage(cause, applicationContext).silent()
                Log.d(
                    "CacheService",
                    "Retrying for : ${endpoint?.name} (retry no${retryCount})"
                )
            } else {
                retryCount = 0
                if (isLocalError) {
                    if (firstErrorTime == null) {
                        firstErrorTime = lastSyncTime
                    }
                    if (isRetriableException) {
                        // Countdown retries continue while the first error of the window is under
                        // 600,000 ms (ten minutes) old. An error 9 minutes after the first still
                        // retries, while one at 10 minutes becomes a RetryTimeoutException flagged
                        // for the server.
                        if (firstErrorTime != null &&
                            now - firstErrorTime!! < 600000L
                        ) {
                            scheduleRetry(mode!!, 0)
                            cause.printStackTrace()
                        } else {
                            val report = RetryTimeoutException(cause)
                            report.sendToServer = true
                            notifyError(report, false)
                        }
                    } else {
                        // Non-recoverable errors, and errors outside an active download, reach the
                        // client as fatal.
                        notifyError(cause, true)
                    }
                } else {
                    notifyError(cause, true)
                }
            }
        }
    }

    /**
     * Refreshes one endpoint: records it as the current endpoint, then registers under it on
     * fileQueue a job that builds and subscribes the data flow. error is forwarded to
     * CacheDownloader.onApiData.
     */
    fun refreshApi(
        mode: SplashscreenDownloadMode,
        call: EndpointCalls,
        error: Boolean
    ) {
        Log.d("CacheService", "Refreshing : ${call.apiName}")
        endpoint = call.endpoint
        isFilesStep = false
        fileQueue.replaceWith(call.endpoint) {
            val data: Flowable<Int>
            // With a server diff, rows deleted on the server are removed first, and then only data
            // changed since the table's last refresh is fetched.
            if (call.isDiffNeeded()) {
                Log.d("CacheService", "Using server diff for ${call.apiName}")
                // The server date comes from Date's cache when set, and otherwise from one server
                // request mapped through ServerDateParser and DateConverter.
                val cachedDate = Date.cachedDate()
                val dates: Flowable<Date> =
                    if (cachedDate != null) {
                        Flowable.just(cachedDate)
                    } else {
                        Flowable.defer(ServerDateSupplier(this) as Supplier<Publisher<ValueMap>>).toObservable()
                            .map(ServerDateParser)
                            .toFlowable(BackpressureStrategy.BUFFER)
                            .map { DateConverter(it)!! }
                    }
                val table = StorageHolder.cache
                    .getCache(CacheDownloader.getEndpointTypes()[call.endpoint]!!)
                val lastUpdate =
                    SingleCache(Single.just(DatabaseHolder.cache.getLastRefreshTimestamp(table.cacheName)))
                val database = DatabaseHolder.cache
                val tableName = table.cacheName
                val storedIds = Single.fromCallable { database.getIdsForTable(tableName) }
                // Combines the stored ids with the last refresh time through IdsDifference. The
                // result is turned into remove calls by RemoveCallMapper, and TableRemover deletes
                // each response from the table.
                val removedIds = Single.zip(storedIds, lastUpdate, IdsDifference)
                val removeCall = call.endpoint.toRemoveCall()!!
                val removals = removedIds.flatMapPublisher(RemoveCallMapper(call, removeCall))
                val removalTable = StorageHolder.cache
                    .getCache(CacheDownloader.getEndpointTypes()[call.endpoint]!!)
                val removal = removals.flatMapCompletable { TableRemover(removalTable)(it as ValueMap) }
                val dataTable = StorageHolder.cache
                    .getCache(CacheDownloader.getEndpointTypes()[call.endpoint]!!)
                val dataUpdate =
                    SingleCache(Single.just(DatabaseHolder.cache.getLastRefreshTimestamp(dataTable.cacheName)))
                // andThen waits for every removal to complete before the data fetch through
                // ApiDataMapper is subscribed.
                val newData = removal.andThen(dataUpdate.flatMapPublisher { ApiDataMapper(call)(it) as Publisher<ValueMap> })
                // The whole diff is a single call, so it is flagged as both first and last.
                data = CacheDownloader.onApiData(
                    call.endpoint,
                    ApiCall(ApiType.TALREREL, ApiCallMode.GET, null, null, null, null, null),
                    newData,
                    dates,
                    error,
                    true,
                    true
                ).toFlowable()
            } else {
                Log.d("CacheService", "No server diff for ${call.apiName}")
                // Without a diff, each built call is fed in order, all sharing one Date snapshot.
                // Only the first and last calls carry their flags: with 3 calls the flags are
                // (true,false), (false,false), (false,true).
                val calls = ApiRequests.buildCalls(this, call, false)
                val flows = ArrayList<Single<Int>>()
                val now = Flowable.just(Date())
                for (i in calls.indices) {
                    val pair = calls[i]
                    flows.add(
                        CacheDownloader.onApiData(
                            call.endpoint,
                            pair.first,
                            pair.second,
                            now,
                            error,
                            i == 0,
                            i == calls.size - 1
                        )
                    )
                }
                // concat subscribes to the Singles one after another, never in parallel.
                data = Single.concat(flows)
            }
            // Results are handled on the main thread: each Int goes to the progress handler, an
            // error to ForcedCacheErrorHandler, and completion to DownloadStepTask.
            data.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    CacheRefreshProgressHandler(call, this),
                    ForcedCacheErrorHandler(this),
                    DownloadStepTask(this, call, mode)
                )
        }
    }

    private fun resetProgress() {
        hasStatusText = false
        statusText = null
        progressValue = 0
        progressText = null
    }

    /**
     * ReportHandler entry: silences the report and shows a dismissible failed-download
     * notification with no progress bar, under the same id 1 as the completed one.
     */
    override fun handle(report: ErrorReport.ReportState) {
        report.silent()
        val helper = notificationHelper!!
        helper.isForeground = true
        synchronized(helper) {
            val builder = helper.builder
            if (builder != null) {
                builder.setContentTitle(getFlavorString(R.string.download_failed))
                    .setContentText("")
                    .setProgress(0, 0, false)
                    .setAutoCancel(true)
                    .setOngoing(false)
                helper.getNotificationManager(this).notify(1, helper.builder!!.build())
            }
        }
    }

    /**
     * Sends the throwable and whether it is fatal in a Bundle to the client, which then owns the
     * notification. Without a client, or if the call fails, the error is shown through handle
     * instead.
     */
    internal fun notifyError(
        throwable: Throwable,
        fatal: Boolean
    ) {
        if (callback != null) {
            try {
                val data = Bundle()
                data.putSerializable("THROWABLE_KEY", throwable)
                data.putBoolean("IS_FATAL_KEY", fatal)
                callback!!.onError(data)
                notificationHelper!!.stopDownload(this, true)
            } catch (e: RemoteException) {
                handle(
                    AppUtils.resolveErrorMessage(
                        throwable,
                        this
                    )
                )
            }
        } else {
            handle(AppUtils.resolveErrorMessage(throwable, this))
        }
    }

    /**
     * Ignored unless a sync is running. Estimated mode shows a percent, and classic mode shows
     * megabytes to one decimal: 5,242,880 of 10,485,760 bytes gives 5.0 / 10.0 followed by the
     * megabyte label.
     */
    override fun onProgress(amount: Long, totalSize: Long, progressValue: Int) {
        if (isSynchronizing) {
            val estimated = DownloadProgressTracker.downloading
            val synchronizationText =
                getFlavorString(R.string.synchronization)
            this.hasStatusText = true
            this.statusText = synchronizationText
            this.progressValue = progressValue
            this.progressText =
                if (estimated) {
                    this.formatProgressPercent()
                } else {
                    val total = BigDecimal(totalSize / 1_048_576.0)
                        .setScale(1, RoundingMode.HALF_UP).toPlainString()
                    """${
                    BigDecimal(amount / 1_048_576.0)
                        .setScale(1, RoundingMode.HALF_UP).toPlainString()
                } / $total ${getFlavorString(R.string.megabyte)}"""
                }
            if (this.callback != null) {
                try {
                    this.callback!!.onDownloadProgress(
                        synchronizationText,
                        this.progressText,
                        progressValue
                    )
                } catch (ignored: RemoteException) {
                    /* Cannot communicate with client */
                }
            }
            notificationHelper!!.updateProgress(
                this,
                synchronizationText,
                this.progressText,
                progressValue
            )
        }
    }

    private fun setSynchronizing(synchronizing: Boolean) {
        // Clearing the flag also drops downloadMode, and binder reads then see an empty mode name.
        isSynchronizing = synchronizing
        if (!isSynchronizing) {
            downloadMode = null
        }
    }

    /**
     * Entry to every stage. jsonAndDownloadAreEmpty is true inside the file step or for any mode
     * except FORCE_UPDATE, so a FORCE_UPDATE started outside the file step always takes the API
     * branch.
     */
    private fun startDownload(mode: SplashscreenDownloadMode) {
        setSynchronizing(true)
        downloadMode = mode
        val api = StorageHolder.cache
        val apiStatus = api.getCacheStatus(mode.downloadMode, false)
        val jsonAndDownloadAreEmpty = isFilesStep ||
            mode !== SplashscreenDownloadMode.FORCE_UPDATE
        // A pending post process runs before anything else, with no endpoint.
        if (jsonAndDownloadAreEmpty && apiStatus === CacheStatus.NEEDS_POST_PROCESS) {
            isPostProcessStep = true
            endpoint = null
            startApiDownload(mode)
        } else if (
            jsonAndDownloadAreEmpty &&
            (
                apiStatus === CacheStatus.FILES_TO_DOWNLOAD || apiStatus === CacheStatus.OK
                )
        ) {
            // A cache that needs files, or is already OK, goes straight to the file stage.
            downloadFiles(mode)
        } else {
            AppParameters.setDownloadSizeId(0L)
            // The API branch promotes the service to foreground before the download starts.
            showSyncProgress(true, UNSET)
            isDownloadActive = true
            val savedEndpoint = lastSyncTime
            // A resume point whose last error is more than one hour old is dropped and the
            // database wiped, keeping the user. An error 65 minutes ago restarts from the first
            // endpoint, while one 20 minutes ago resumes where it stopped.
            if (endpoint != null && savedEndpoint != null) {
                val difference = System.currentTimeMillis() - savedEndpoint
                if (difference > DateUtils.HOUR_IN_MILLIS) {
                    endpoint = null
                    deleteApiData(null as APIEndpoint?, false)
                }
            }
            lastSyncTime = null
            startApiDownload(mode)
        }
    }

    /**
     * File stage: counts what is already downloaded, builds the download pipeline, seeds progress
     * for a resumed run, checks free space, and registers FilesDownload to run the pipeline.
     */
    private fun downloadFiles(mode: SplashscreenDownloadMode) {
        endpoint = null
        lastSyncTime = null
        isFilesStep = true
        Model.files().clearFileCache()
        val level = mode.downloadMode
        val progressAdapter = DownloadProgressAdapter(this)
        val summary = DataLayerRegistry.documentData
        val cursor = summary.instance.database.getCache().documents()
            .searchShades(summary.fileTypesFor(level), summary.documentKeysFor(level))
        // The count is the first column of the first row, or 0 for an empty cursor; use closes the
        // cursor.
        val downloadedCount = cursor.use { if (it.moveToNext()) it.getLong(0) else 0L }
        // All documents of the level are collected into one list on the io scheduler before any
        // request is built.
        val upstream = FlowableToListSingle<Document, MutableList<Document>>(
            Flowable.create<Document>(
                FlowableOnSubscribe { emitter -> summary.emitDocuments(level, emitter) },
                BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.io())
        ).toFlowable()
        val productsMedia = upstream
            .concatMapEager(FileRequestMapper, Flowable.bufferSize(), Flowable.bufferSize())
            .map(DownloadedFileMapper)
            .hide()
            .map(DownloadProgressMapper(progressAdapter))
        // Downloader2.awaitFutures returns the Single that FilesDownload subscribes to. Pairing it
        // with the count keeps both for that job.
        val awaited = Pair(downloadedCount, Downloader2.awaitFutures(productsMedia, false))
        // totalBytes never drops below an earlier value.
        DownloadProgressTracker.totalBytes =
            max(awaited.first, DownloadProgressTracker.totalBytes)
        println(
            "DownloadState : " +
                "Set the document size to " +
                DownloadProgressTracker.totalBytes
        )
        val totalBytes = DownloadProgressTracker.totalBytes
        val progressPercent =
            if (totalBytes == 0L) {
                0.0
            } else {
                DownloadProgressTracker.downloadedBytes.toDouble() * 100 /
                    totalBytes
            }
        val remainingSteps = DownloadProgressTracker.remainingSteps.toDouble()
        // Converts the downloaded share into steps, capped at remainingSteps: 250 of 1000 bytes
        // with 40 remaining steps gives 25% and 10 steps.
        DownloadProgressTracker.progressSteps =
            min(
                progressPercent * remainingSteps / 100,
                remainingSteps
            ).toInt()
        val downloadSizeId = awaited.first
        val serverDataDirectory =
            Model.files().directoryFor(DirectoryType.SERVER_DATA)
        val stat = StatFs(serverDataDirectory)
        val blockSize = stat.blockSizeLong
        // Free space below the count fails the stage with a TypedException. handleDownloadError
        // treats this as non-recoverable and reports it as fatal during a sync.
        if (stat.availableBlocksLong * blockSize < downloadSizeId) {
            handleDownloadError(
                TypedException(
                    "Needed $downloadSizeId bytes"
                )
            )
            return
        }
        // The larger of the current count and the stored DOWNLOAD_SIZE_ID preference is the size
        // of the whole run, and the gap to the current count is what is already done. A stored 800
        // and a current 500 give a total of 800 with 300 downloaded.
        val currentDownloadSize =
            max(
                downloadSizeId,
                AppParameters.preferences
                    .getLong("DOWNLOAD_SIZE_ID", 0L)
            )
        val actualDownloadedBytes = max(
            0L,
            currentDownloadSize - downloadSizeId
        )
        val progressValue =
            prepareDownloadStep(
                currentDownloadSize,
                actualDownloadedBytes
            )
        val newActualDownloadedBytes = max(
            0L,
            currentDownloadSize -
                awaited.first
        )
        // No progress yet means a fresh run: the total is recorded through setDownloadSizeId and
        // the set of downloaded ids is cleared.
        if (newActualDownloadedBytes <= 0) {
            AppParameters.setDownloadSizeId(currentDownloadSize)
            Downloader2.downloadedIds.clear()
        }
        // Only classic mode shows the starting bytes right away.
        if (currentDownloadSize > 0 &&
            !DownloadProgressTracker.downloading
        ) {
            onProgress(
                newActualDownloadedBytes,
                currentDownloadSize,
                progressValue
            )
        }
        // Registered under FILES, so handleDownloadError and stopDownload dispose it along with
        // the rest of fileQueue.
        fileQueue.replaceWith(
            Channel.FILES,
            FilesDownload(awaited, this)
        )
    }

    /**
     * Runs the database post process on the IO dispatcher from a main-thread coroutine, then moves
     * straight to the file stage.
     */
    fun startPostProcess(mode: SplashscreenDownloadMode) {
        isPostProcessing = true
        isPostProcessStep = true
        Log.d("CacheService", "Starting post process...")
        coroutineScope.submitJob(this, Dispatchers.Main) {
            try {
                val progress =
                    withContext(Dispatchers.IO) {
                        CacheDownloader.postProcessDatabase()
                    }
                // The flags are cleared first, so showSyncProgress and downloadFiles see a
                // finished post process.
                isPostProcessStep = false
                isDownloadActive = false
                showSyncProgress(
                    false,
                    progress
                )
                Log.d("CacheService", "Post process finished")
                downloadFiles(mode)
            } catch (throwable: Throwable) {
                // Any failure, including the CancellationException thrown when this job is
                // cancelled, is classified. SILENCE results are dropped, and the rest go to
                // handleDownloadError as the classified throwable.
                val action =
                    ErrorClassifier.classify(throwable, false, -1)
                if (action.first != RetryHandler.ErrorAction.SILENCE) {
                    handleDownloadError(
                        action.second as Throwable
                    )
                }
            }
        }
    }

    /**
     * Stops every running piece of work and any pending retry, and resets the retry state.
     */
    fun stopDownload(isLogout: Boolean) {
        setSynchronizing(false)
        fileQueue.disposeAll()
        coroutineScope.cancelAll()
        Downloader2.resetExecutor()
        mainHandler.removeCallbacksAndMessages(null)
        firstErrorTime = null
        retryCount = 0
        // A logout forgets the resume point and, once the notification is stopped, wipes the whole
        // database and the connected user.
        if (isLogout) {
            endpoint = null
            isPostProcessStep = false
        } else if (isDownloadActive) {
            if (endpoint != null) {
                deleteApiData(endpoint, true)
            }
        }
        notificationHelper!!.stopDownload(this, false)
        resetProgress()
        if (isLogout) {
            deleteApiData(null as APIEndpoint?, true)
        }
    }

    companion object {
        /**
         * Progress passed when the service is promoted to foreground at the start of an API
         * download.
         */
        const val UNSET = 0
    }
}
