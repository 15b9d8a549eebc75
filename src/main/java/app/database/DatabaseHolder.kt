/*
 * Holds one CacheDatabase and one StorageManager, both created with the holder, and returns them
 * through the LocalDatabase getters. The companion keeps a settable global instance, and its cache
 * property throws while that instance is null.
 */
package app.database

import app.dbcache.CacheDatabase
import app.localdb.LocalCache
import app.localdb.LocalDatabase
import app.localdb.LocalStorage
import app.capture.storage.StorageManager

class DatabaseHolder(private val database: StorageListener) : LocalDatabase {

    private val cache = CacheDatabase()
    internal val storage = StorageManager()

    override fun getCache(): LocalCache = cache
    override fun getStorage(): LocalStorage = storage

    companion object {

        /**
         * Must be set before cache or StorageHolder is used, since both dereference it with !!.
         */
        var instance: DatabaseHolder? = null

        val cache: CacheDatabase
            get() = instance!!.cache

        /** The listener told when the holder's data was reset. */
        fun accessorOf(holder: DatabaseHolder): StorageListener = holder.database
    }
}
