package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionWipGetter : (Version) -> Any? {
    /**
     * Stateless singleton that returns the version's displayWip flag unchanged.
     */
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.displayWip
    }
}
