/*
 * Like ExecutorSubmitter, but submits the DownloadTask with the flag set to true and takes a
 * ProgressTracker callback.
 */
package app.configurator

import java.util.concurrent.Future
import kotlin.jvm.internal.Lambda

class ExecutorSubmitterFlagged(@JvmField val callback: Downloader2.ProgressTracker?) :
    Lambda<Future<*>>(1), (Downloader2) -> Future<*> {
    override fun invoke(downloader: Downloader2): Future<*> {
        return Downloader2.obtainExecutor().submit(Downloader2.DownloadTask(downloader, callback, true))
    }
}
