/*
 * Relays download progress into the project's loading-item table. It finds the item keyed by the
 * configuration instance id and the chooser item, and stores both sequence values on it. Listeners
 * are notified only when a value moved.
 */
package app.configuration

import app.caldaro.ProjectController
import app.configurator.Downloader2
import app.configurator3.ConfiguratorController
import app.scene5.AddPartState

/**
 * Proxy class used to report load progress.
 */
internal class CacheProgressListener(
    private val controller: ConfiguratorController,
    private val loadState: AddPartState) :
    Downloader2.ProgressTracker.ProgressCallback
{
    override fun onProgress(sequenceA: Long, sequenceB: Long)
    {
        val projectController = controller.projectController
        val configuration = loadState.originalConfig
        val chooserItem = loadState.chooserItem
        // Without a chooser item no key can be built, so progress is dropped.
        if (chooserItem != null)
        {
            val key = ProjectController.LoadingItem.createKey(
                configuration.instanceId(), chooserItem
            )
            val item = projectController.loadingItems[key]
            if (item != null)
            {
                // Example: a stored pair (3, 10) against a new pair (3, 10) stores the values and
                // sends no event. A new pair (4, 10) sends one event.
                val changed = item.sequenceA != sequenceA || item.sequenceB != sequenceB
                item.sequenceA = sequenceA
                item.sequenceB = sequenceB
                if (changed)
                {
                    projectController.listener.onLoadingItemChanged(item)
                }
            }
        }
    }
}
