package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Reads enableMultimeuble from the given Version, returned as Any? to fit the (Version) -> Any?
 * type.
 */
object EnableMultimeubleSelector : (Version) -> Any? {
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.enableMultimeuble
    }
}
