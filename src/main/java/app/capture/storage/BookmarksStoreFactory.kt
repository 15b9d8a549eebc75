/*
 * Creates a BookmarksTable for a given StorageManager, as a one-argument function object.
 */
package app.capture.storage

import kotlin.jvm.internal.Lambda

object BookmarksStoreFactory : Lambda<BookmarksTable>(1), Function1<StorageManager, BookmarksTable> {
    override fun invoke(storageManager: StorageManager) = BookmarksTable(storageManager)
}
