/*
 * Exposes an analytics element store reached through the database of the inherited delegate, and
 * defines AnalyticEvent, a record of one action on a piece of furniture within a catalog.
 */
package analytics

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.persistence.ElementStore

class AnalyticsRecorder(instance: DataLayerRegistry) : Command(instance) {

    /**
     * The storage lookup runs on the first read of store, not when the recorder is built, and that
     * result is then reused.
     */
    private val lazyStore = lazy { delegate.database.getStorage().analyticsStorage() }

    val store: ElementStore by lazyStore

    /**
     * dbId defaults to -1 when an event is created without one.
     */
    data class AnalyticEvent(
        val dbId: Long = -1,
        val timestamp: Long,
        val action: String,
        val catalogId: Long,
        val furnitureId: Long,
        val furnitureReference: String,
        val furnitureClientReference: String,
    ) {
        override fun toString() =
            "AnalyticEvent(dbId=$dbId, timestamp=$timestamp, action=$action, catalogId=$catalogId, " +
                "furnitureId=$furnitureId, furnitureReference=$furnitureReference, " +
                "furnitureClientReference=$furnitureClientReference)"
    }
}
