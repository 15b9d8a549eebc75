/*
 * A function object that returns a Version's displaySecondaryButton flag, which may be null.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionDisplaySecondaryButtonGetter : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.displaySecondaryButton
    }
}
