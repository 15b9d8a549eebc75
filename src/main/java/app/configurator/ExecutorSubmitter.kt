package app.configurator

import java.util.concurrent.Future
import kotlin.jvm.internal.Lambda

class ExecutorSubmitter(@JvmField val callback: Downloader.ProgressListener?) :
    Lambda<Future<*>>(1), (Downloader) -> Future<*> {
    override fun invoke(downloader: Downloader): Future<*> {
        // Submits to the shared executor with the flag false. The returned Future tracks that
        // task.
        return Downloader.obtainExecutor().submit(Downloader.DownloadTask(downloader, callback, false))
    }
}
