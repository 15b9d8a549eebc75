/*
 * Creates a LocalTagSqlStore for a given StorageManager, as a one-argument function object.
 */
package app.capture.storage

import kotlin.jvm.internal.Lambda

object LocalTagStoreFactory : Lambda<LocalTagSqlStore>(1), Function1<StorageManager, LocalTagSqlStore> {
    override fun invoke(storageManager: StorageManager) = LocalTagSqlStore(storageManager)
}
