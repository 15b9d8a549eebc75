package app.configurator

import java.util.concurrent.Future
import kotlin.jvm.internal.Lambda

class ExecutorSubmitterFlagged(@JvmField val callback: Downloader.ProgressTracker?) :
    Lambda<Future<*>>(1), (Downloader) -> Future<*> {
    override fun invoke(downloader: Downloader): Future<*> {
        // Same as ExecutorSubmitter, but takes a ProgressTracker and passes the flag true.
        return Downloader.obtainExecutor().submit(Downloader.DownloadTask(downloader, callback, true))
    }
}
