/*
 * Collects the store's products flow and saves each emitted mask through a MaskSaveCollector.
 * After every emission, the collector calls a ViewRefreshAction bound to the controller. The same
 * MaskCreationFailureHandler receives per-item errors from the collector and any failure raised by
 * the flow itself, so run reports errors instead of throwing them.
 */
package app.configurator3

import app.configurator3.ConfiguratorController.MaskCreationFailureHandler
import app.configurator3.ConfiguratorController.ViewRefreshAction

import app.configurator2.ConfiguratorSettings
import app.locator.Locator
import app.results.model.EditorResult as MaskData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

class Mask3dSaveCoroutine(
    private val settings: ConfiguratorSettings,
    private val controller: ConfiguratorController,
) {
    suspend fun run() {
        val products = Locator.store.products as Flow<MaskData>
        val errorCollection = MaskCreationFailureHandler(settings)

        try {
            products.collect(
                MaskSaveCollector(
                    onError = errorCollection,
                    onFinish = ViewRefreshAction(controller = controller),
                    controller = controller,
                    settings = settings,
                ),
            )
        } catch (e: Throwable) {
            // Cancellation must propagate so the collecting scope can end. Other errors are handed
            // to the handler, and the method returns normally.
            if (e is CancellationException) {
                throw e
            } else {
                errorCollection(e)
            }
        }
    }
}
