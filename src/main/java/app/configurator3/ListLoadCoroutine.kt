/*
 * Collects the store's catalog flow of result-action lists. Each list goes to a
 * ShadeListCollector, which forwards it to the controller. Failures from the collector and from
 * the flow itself go through one ErrorReporter.
 */
package app.configurator3

import app.configurator2.ConfiguratorSettings
import app.locator.Locator
import app.results.model.ResultAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

class ListLoadCoroutine(
    private val settings: ConfiguratorSettings,
    private val controller: ConfiguratorController,
) {
    suspend fun run() {
        val catalog = Locator.store.catalog as Flow<List<ResultAction>>
        val errorCollection = ErrorReporter(settings = settings)

        try {
            catalog.collect(
                ShadeListCollector(
                    onError = errorCollection,
                    controller = controller,
                ),
            )
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the enclosing scope stop normally. Any other error ends
            // collection, is reported, and run then returns without throwing.
            if (e is CancellationException) {
                throw e
            } else {
                errorCollection(e)
            }
        }
    }
}
