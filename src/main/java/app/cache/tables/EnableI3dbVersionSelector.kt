package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Reads enableI3dbVersion from the given Version, returned as Boolean? to fit the (Version) -> Boolean?
 * type.
 */
object EnableI3dbVersionSelector : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.enableI3dbVersion
    }
}
