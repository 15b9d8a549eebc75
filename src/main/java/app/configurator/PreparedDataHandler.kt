/*
 * Starts the downloads for prepared scene data and emits the same pair once they finish. It first
 * resets the shared executor, interrupting earlier downloads, then sets the tracker's total;
 * prepareDownload sets it again and may send the initial progress a second time.
 */
package app.configurator

import app.scene5.SceneContent
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.core.Single

class PreparedDataHandler(
        private val progress: Downloader2.ProgressTracker
) : (app.util.Pair2<List<BasePart<*, *>>, SceneContent>) -> Single<app.util.Pair2<List<BasePart<*, *>>, SceneContent>> {

    override fun invoke(preparedData: app.util.Pair2<List<BasePart<*, *>>, SceneContent>): Single<app.util.Pair2<List<BasePart<*, *>>, SceneContent>> {
        Downloader2.resetExecutor()

        progress.totalBytes = preparedData.second.totalSize
        if (preparedData.second.totalSize > 0) {
            progress.listener.onProgress(preparedData.second.totalSize, progress.bytesDownloaded);
        }
        return Downloader2.prepareDownload(progress, Single.just(preparedData.second)).map { preparedData }
    }
}
