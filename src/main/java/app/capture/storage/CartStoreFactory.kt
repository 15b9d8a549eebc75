/*
 * Creates a CartTable for a given StorageManager, as a one-argument function.
 */
package app.capture.storage

import kotlin.jvm.internal.Lambda

object CartStoreFactory : Lambda<CartTable>(1), Function1<StorageManager, CartTable> {
    override fun invoke(storageManager: StorageManager) = CartTable(storageManager)
}
