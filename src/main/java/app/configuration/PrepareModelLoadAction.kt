/*
 * Starts the model download for a project and returns the subscription. The tracker uses a
 * listener that ignores progress, so no progress is reported. On success the scene content goes to
 * `ConfigurationLoadedAction`, which hands it to `ConfiguratorModel.on3dDataLoaded`. On failure
 * `ModelDownloadErrorAction` picks the message. The caller keeps the returned `Disposable` to
 * cancel the download.
 */
package app.configuration

import app.caldaro.ProjectEditState
import app.configurator.Downloader2
import app.configurator3.ConfiguratorController
import app.deeplink.CallbackConsumer
import app.deeplink.ForwardingConsumer
import io.reactivex.rxjava3.disposables.Disposable as Observable2

/**
 * Op to prepare a model download.
 */
class PrepareModelLoadAction(
    private val controller: ConfiguratorModel,
    private val options: ProjectEditState,
    private val loader: ConfiguratorController) :
    () -> Observable2
{
    override fun invoke(): Observable2
    {
        val tracker = Downloader2.ProgressTracker(
            NoOpProgressListener()
        )
        val params = ConfiguratorModel.buildProjectSnapshot(controller, options)
        return Downloader2.prepareDownload(tracker, params)
            .subscribe(
                CallbackConsumer(
                    ConfigurationLoadedAction(controller, loader), 17
                ),
                ForwardingConsumer(
                    ModelDownloadErrorAction(controller, loader), 16
                )
            )
    }
}
