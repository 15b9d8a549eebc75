/*
 * Downloads the files of a scene on a shared fixed thread pool and reports progress as each file
 * finishes. prepareDownload stores the scene's total size in a ProgressTracker, maps each download
 * file to a Future through two mapping steps, and awaitFutures then blocks on every Future on an
 * io thread. Each DownloadTask fetches one document, clears its stored document data and reports
 * the request size to its listener, retrying or swallowing failures as RetryHandler classifies
 * them. The pool and the downloadedIds set are shared through the companion, and resetExecutor
 * interrupts whatever is still running.
 */
package app.configurator

import app.configurator.RetryHandler.ErrorAction.DEBUG_LOG_AND_CONTINUE
import app.configurator.RetryHandler.ErrorAction.ERROR
import app.configurator.RetryHandler.ErrorAction.LOG_AND_CONTINUE
import app.configurator.RetryHandler.ErrorAction.SILENCE
import app.data.row.DataLayerRegistry
import app.error.EmptyException
import app.error2.TypedException
import app.files.DocumentFileRequest
import app.files.FileCache
import app.scene5.SceneContent
import com.google.common.base.Throwables
import com.google.common.collect.Sets
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

class Downloader2(private val toDownload: DocumentFileRequest) {

    /**
     * Runs one download with up to three retries; the finally block nulls downloader and callback,
     * so an instance can run only once, as a second run fails on the !! dereferences.
     */
    class DownloadTask(
            private var downloader: Downloader2?,
            private var callback: ProgressListener?,
            private val reportErrors: Boolean,
    ) : Runnable {
        /**
         * Retries taken so far; it is checked against 3 before each retry, so at most four
         * attempts are made, with a 10 s pause between them.
         */
        private var retryCount = 0

        override fun run() {
            try {
                while (true) {
                    try {
                        with(downloader!!.toDownload) {
                            // The file is fetched only when the document has a URL; the document
                            // data is deleted in both cases and the full request size is still
                            // reported.
                            document.url()?.let {
                                FileCache.downloadDocument(document, directory, downloadable, true)
                            }
                            DataLayerRegistry.documentData.deleteDocuments(id)
                        }
                        // Reports the whole request size in one call, so progress moves once per
                        // finished file rather than per byte.
                        callback!!.onBytesRead(downloader!!.toDownload.size)
                        return
                    } catch (exception: Exception) {
                        // Ask the classifier to pick an action for this exception.
                        val (action, throwable) = RetryHandler.classify(exception, true, retryCount)

                        // When reporting errors, failures that would only be logged are raised instead.
                        val actionReported = when (action) {
                            DEBUG_LOG_AND_CONTINUE, LOG_AND_CONTINUE -> when {
                                reportErrors -> ERROR
                                else -> action
                            }
                            else -> action
                        }

                        // React appropriately based on the exception's ErrorAction
                        when (actionReported) {
                            // Throwables.propagate rethrows unchecked exceptions as they are and
                            // wraps checked ones in a RuntimeException, which ends run and
                            // surfaces through the Future's get.
                            SILENCE, ERROR -> throw Throwables.propagate(throwable)
                            // The failure is treated as a finished file: its data is cleared and
                            // its size counted, so the progress total can still be reached.
                            LOG_AND_CONTINUE -> {
                                DataLayerRegistry.documentData.deleteDocuments(downloader!!.toDownload.id)
                                callback!!.onBytesRead(downloader!!.toDownload.size)
                                return
                            }
                            DEBUG_LOG_AND_CONTINUE -> {
                                DataLayerRegistry.documentData.deleteDocuments(downloader!!.toDownload.id)
                                callback!!.onBytesRead(downloader!!.toDownload.size)
                                // Unlike LOG_AND_CONTINUE, this path also records the id in the
                                // shared downloadedIds set.
                                downloadedIds.add(downloader!!.toDownload.id)
                                return
                            }
                            else -> {
                                // Throw the exception if reached the retry limit
                                if (retryCount >= 3) throw Throwables.propagate(throwable)
                                retryCount += 1
                                try {
                                    Thread.sleep(10000L)
                                } catch (e: InterruptedException) {
                                    // An interrupt during the pause, such as from resetExecutor's
                                    // shutdownNow, ends the task without reporting bytes or
                                    // raising an error.
                                    return
                                }

                            }
                        }
                    }
                }
            } finally {
                // Release the references once the task is over
                downloader = null
                callback = null
            }
        }
    }

    fun interface ProgressListener {
        fun onBytesRead(bytes: Long)
    }

    /**
     * Sums bytes from all tasks under a lock, since pool threads call it concurrently; nothing is
     * reported until totalBytes is above zero. With totalBytes 100 and reads of 30 and 50, the
     * listener sees (100, 30) and then (100, 80).
     */
    class ProgressTracker(val listener: ProgressCallback) : ProgressListener {
        var totalBytes = 0L
        var bytesDownloaded = 0L

        @Synchronized
        override fun onBytesRead(bytes: Long) {
            bytesDownloaded = bytesDownloaded.plus(bytes)
            if (totalBytes > 0) {
                listener.onProgress(totalBytes, bytesDownloaded)
            }
        }

        fun interface ProgressCallback {
            fun onProgress(total: Long, downloaded: Long)
        }
    }

    companion object DownloaderCompanion {
        /**
         * shutdownNow interrupts running tasks and drops queued ones; a fresh pool of poolSize
         * threads replaces it, so callers must fetch it again through obtainExecutor.
         */
        fun resetExecutor() {
            executor.shutdownNow()
            executor = Executors.newFixedThreadPool(poolSize)
        }

        fun obtainExecutor(): ExecutorService = executor

        /**
         * Declared before executor because companion initializers run in order and executor reads
         * this value.
         */
        private var poolSize = 6
        private var executor = Executors.newFixedThreadPool(poolSize)

        /**
         * A concurrent set, since DownloadTask adds to it from pool threads.
         */
        val downloadedIds: MutableSet<Long> = Sets.newConcurrentHashSet<Long>()

        fun prepareDownload(
                downloadCallback: ProgressTracker,
                preparedData: Single<SceneContent>,
        ): Single<SceneContent> =
                preparedData.subscribeOn(Schedulers.io()).flatMap<SceneContent> { content ->
                    downloadCallback.totalBytes = content.totalSize
                    // Sends an initial update so the listener shows the total before any file
                    // finishes.
                    if (content.totalSize > 0L) {
                        downloadCallback.listener.onProgress(content.totalSize, downloadCallback.bytesDownloaded)
                    }
                    // reportErrors is true, so failures that are not typed surface as
                    // EmptyException; on success the original content is emitted.
                    awaitFutures(
                            FlowableMap(
                                    FlowableMap(Flowable.fromIterable(content.downloadFiles), ParametricTaskWrapperFactory),
                                    ExecutorSubmitterFlagged(downloadCallback),
                            ),
                            true,
                    ).map { content }
                }.observeOn(Schedulers.io())

        /**
         * Collects every Future first, then waits on them in list order on an io thread; the
         * result is true when all complete and false when the first failure is classified SILENCE.
         */
        fun awaitFutures(futures: Flowable<Future<*>>, reportErrors: Boolean): Single<Boolean> = FlowableToListSingle<Future<*>, MutableList<Future<*>>>(futures)
                .map {
                    try {
                        it.forEach(Future<*>::get)
                        true
                    } catch (exception: Exception) {
                        // Cancel every future, then let the classifier decide what to do
                        it.forEach { it.cancel(true) }
                        // Futures already done ignore cancel(true); running ones are interrupted,
                        // which ends a DownloadTask waiting between retries.
                        val (classification, error) = RetryHandler.classify(exception, true, -1)
                        val throwable = error as Throwable

                        if (classification == SILENCE) {
                            // Silenced errors end the wait with false
                            false
                        } else {
                            // Raise the exception, mapping to an EmptyException if reporting
                            // errors and the classifier does not accept it as it is.
                            throw if (!reportErrors || TypedException.isInstanceOf(throwable)) throwable else EmptyException(throwable)
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
    }
}
