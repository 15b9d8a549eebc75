/*
 * Creates a CaptureSqlStore for a given StorageManager, tied to the ENVIRONMENTS data layer, as a
 * one-argument function object.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda

object EnvironmentsStoreFactory : Lambda<CaptureSqlStore>(1), Function1<StorageManager, CaptureSqlStore> {
    override fun invoke(storageManager: StorageManager) =
        CaptureSqlStore(
            storageManager,
            DataLayerRegistry.DataLayerType.ENVIRONMENTS,
        )
}
