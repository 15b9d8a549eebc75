package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionDisplaySecondaryButtonGetter : (Version) -> Any? {
    /**
     * Stateless singleton that returns the version's displaySecondaryButton flag unchanged.
     */
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.displaySecondaryButton
    }
}
