package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionWebLinkIn3dGetter : (Version) -> Any? {
    /**
     * Stateless singleton that returns the version's displayWebLinkIn3d flag unchanged.
     */
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.displayWebLinkIn3d
    }
}
