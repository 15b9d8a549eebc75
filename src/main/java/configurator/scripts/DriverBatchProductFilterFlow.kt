package configurator.scripts

import com.talrerel.quadenix.core.model.objects.server.Furniture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow filtering products from [upstream] based on selection in [batch] driver settings.
 */
internal class DriverBatchProductFilterFlow(
    /** Products sent in. */
    private val upstream: Flow<Furniture>,
    /** Batch whose references are filtered out. */
    private val batch: BatchScriptSettings,
) : Flow<Furniture> {
    /**
     * Each collect re-collects upstream through a new filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<Furniture>) {
        upstream.collect(DriverBatchProductFilter(collector, batch))
    }

    private class DriverBatchProductFilter(
        /** Who to send down the line. */
        private val downstream: FlowCollector<Furniture>,
        /** Batch whose references are filtered out. */
        private val batch: BatchScriptSettings,
    ) : FlowCollector<Furniture> {
        override suspend fun emit(value: Furniture) {
            // Products whose internal reference is in productsToExclude are dropped. The rest
            // pass downstream unchanged and in upstream order.
            if (batch.productsToExclude.contains(value.internalReference())) return

            downstream.emit(value)
        }
    }
}
