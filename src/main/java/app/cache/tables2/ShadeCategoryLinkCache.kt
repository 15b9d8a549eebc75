/*
 * Holds the links between shades and their categories; ShadeCategoryCache is built with the same
 * LINKS to join them.
 */
package app.cache.tables2

import app.dbcache.CacheDatabase

/** Links the shades to their categories. */
class ShadeCategoryLinkCache(cacheManager: CacheDatabase) : PartCategoryLinkTable(cacheManager, LINKS) {

    companion object {
        const val VERSION = 0

        val LINKS = Links("shade_category_links", "shade_id", "shade_id", "shade_category_id")
    }
}
