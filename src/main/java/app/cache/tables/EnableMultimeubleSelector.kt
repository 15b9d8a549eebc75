package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Reads enableMultimeuble from the given Version, returned as Boolean? to fit the (Version) -> Boolean?
 * type.
 */
object EnableMultimeubleSelector : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.enableMultimeuble
    }
}
