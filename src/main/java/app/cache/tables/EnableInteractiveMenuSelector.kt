package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Reads enableInteractiveMenu from the given Version, returned as Any? to fit the (Version) ->
 * Any? type.
 */
object EnableInteractiveMenuSelector : (Version) -> Any? {
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.enableInteractiveMenu
    }
}
