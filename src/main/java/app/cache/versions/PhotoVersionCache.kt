package app.cache.versions

import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase

/** The versions of the photo files, by language and orientation. */
class PhotoVersionCache(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
) : MediaVersionTable(cacheManager, dataLayerType, "photo_versions", "photo")
