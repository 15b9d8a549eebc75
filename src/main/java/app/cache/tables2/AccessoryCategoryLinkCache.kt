/*
 * Names the accessory category link table and its columns for PartCategoryLinkTable.
 */
package app.cache.tables2

import app.dbcache.CacheDatabase

/** Links the accessorys to their categories. */
class AccessoryCategoryLinkCache(cacheManager: CacheDatabase) : PartCategoryLinkTable(cacheManager, LINKS) {

    companion object {
        const val VERSION = 0

        /**
         * The server key and the column share the name accessory_id.
         */
        val LINKS = Links("accessory_category_links", "accessory_id", "accessory_id", "accessory_category_id")
    }
}
