/*
 * Creates a FurnitureConfigurationTable for a given StorageManager, tied to the CONFIGURATIONS
 * data layer; the object itself is the one-argument factory function.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda

object ConfigurationsStoreFactory :
    Lambda<FurnitureConfigurationTable>(1),
    Function1<StorageManager, FurnitureConfigurationTable> {
    override fun invoke(storageManager: StorageManager) =
        FurnitureConfigurationTable(
            storageManager,
            DataLayerRegistry.DataLayerType.CONFIGURATIONS,
        )
}
