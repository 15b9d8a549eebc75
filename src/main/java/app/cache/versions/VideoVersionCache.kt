package app.cache.versions

import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase

/** The versions of the videofile files, by language and orientation. */
class VideoVersionCache(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
) : MediaVersionTable(cacheManager, dataLayerType, "video_versions", "videofile")
