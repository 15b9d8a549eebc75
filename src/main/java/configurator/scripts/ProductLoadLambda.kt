/*
 * Takes the next product reference off the batch, looks it up and emits the furniture, or reports
 * it missing through onError.
 */
package configurator.scripts

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Furniture
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Furniture>.loadNextProduct(
        batch: BatchScriptSettings,
        onError: (Throwable) -> Unit,
) {
    // Consumes the head reference and throws if the list is empty.
    val reference = batch.productsToInclude.removeAt(0)
    // When several items match, only the first is emitted.
    when (val furniture = DataLayerRegistry.furnitureData
            .findByReferences(listOf(reference))
            .firstOrNull()) {
        null -> onError(IllegalArgumentException("Could not find product with reference \"$reference\""))
        else -> emit(furniture)
    }
}
