/*
 * Creates a PreferencesTable for a given StorageManager, tied to the PREFERENCES data layer, as a
 * one-argument function object.
 */
package app.capture.storage

import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda

object PreferencesStoreFactory : Lambda<PreferencesTable>(1), Function1<StorageManager, PreferencesTable> {
    override fun invoke(storageManager: StorageManager) =
        PreferencesTable(
            storageManager,
            DataLayerRegistry.DataLayerType.PREFERENCES,
        )
}
