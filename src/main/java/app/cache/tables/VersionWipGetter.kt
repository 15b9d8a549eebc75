/*
 * A function object that returns a Version's displayWip flag, which may be null.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionWipGetter : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.displayWip
    }
}
