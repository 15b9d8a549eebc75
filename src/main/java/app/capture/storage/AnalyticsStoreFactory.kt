/*
 * Creates an AnalyticsTable for a given StorageManager, tied to the ANALYTICS data layer, as a
 * one-argument function object.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda

object AnalyticsStoreFactory : Lambda<AnalyticsTable>(1), Function1<StorageManager, AnalyticsTable> {
    override fun invoke(storageManager: StorageManager) =
        AnalyticsTable(
            storageManager,
            DataLayerRegistry.DataLayerType.ANALYTICS,
        )
}
