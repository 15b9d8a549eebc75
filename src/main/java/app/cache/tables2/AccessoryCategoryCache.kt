package app.cache.tables2

import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase

/** The accessory categories. */
class AccessoryCategoryCache(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
) : PartCategoryTable(cacheManager, dataLayerType, "accessory_categories", AccessoryCategoryLinkCache.LINKS)
