/*
 * Submits a Downloader2.DownloadTask to the shared executor with the flag set to false, returning
 * its Future.
 */
package app.configurator

import java.util.concurrent.Future
import kotlin.jvm.internal.Lambda

class ExecutorSubmitter(@JvmField val callback: Downloader2.ProgressListener?) :
    Lambda<Future<*>>(1), (Downloader2) -> Future<*> {
    override fun invoke(downloader: Downloader2): Future<*> {
        return Downloader2.obtainExecutor().submit(Downloader2.DownloadTask(downloader, callback, false))
    }
}
