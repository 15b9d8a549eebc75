package app.cache.tables2

import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase

/** The shade categories. */
class ShadeCategoryCache(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
) : PartCategoryTable(cacheManager, dataLayerType, "shade_categories", ShadeCategoryLinkCache.LINKS)
