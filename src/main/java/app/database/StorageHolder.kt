/*
 * Gives static access to specific cache and storage tables. An instance copies DatabaseHolder's
 * cache and storage when it is built, so DatabaseHolder.instance must already be set by then. Each
 * companion getter looks up a table by its type and casts it to a concrete class. A getter fails
 * while instance is null or when the lookup returns a different type.
 */
package app.database

import app.dbcache.CacheDatabase
import app.dbcache.CacheDatabase as CacheProvider
import app.cache.tables.CompanyTable as CompanyCache
import app.cache.tables.HomePageTable as HomepageCache
import app.cache.tables.TrendCache
import app.capture.storage.BookmarksTable as BookmarkStorage
import app.capture.storage.CartTable as CartStorage
import app.capture.storage.StorageManager

class StorageHolder {
    
    /**
     * Read once when the object is built, so replacing DatabaseHolder.instance later leaves these
     * references unchanged.
     */
    private val cache = DatabaseHolder.cache
    private val storage: StorageManager = DatabaseHolder.instance!!.storage
    
    companion object {

        var instance: StorageHolder? = null

        val cache: CacheProvider
            get() = instance!!.cache

        val homepageCache: HomepageCache
            get() = instance!!.cache.getCache(CacheDatabase.CacheType.HOMEPAGES) as HomepageCache

        val bookmarkStorage: BookmarkStorage
            get() = instance!!.storage.get(StorageManager.StorageType.BOOKMARKS) as BookmarkStorage

        val companyCache: CompanyCache
            get() = instance!!.cache.getCache(CacheDatabase.CacheType.COMPANIES) as CompanyCache

        val cartStorage: CartStorage
            get() = instance!!.storage.get(StorageManager.StorageType.CART) as CartStorage

        val trendCache: TrendCache
            get() = instance!!.cache.getCache(CacheDatabase.CacheType.TRENDS) as TrendCache
    }
}
