package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Reads enableI3dbVersion from the given Version, returned as Any? to fit the (Version) -> Any?
 * type.
 */
object EnableI3dbVersionSelector : (Version) -> Any? {
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.enableI3dbVersion
    }
}
