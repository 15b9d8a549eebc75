/*
 * A function object that returns a Version's displayWebLinkIn3d flag, which may be null.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionWebLinkIn3dGetter : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.displayWebLinkIn3d
    }
}
