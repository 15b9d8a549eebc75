/*
 * A function object that returns a Version's enableDefaultShadeCategory flag, which may be null.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionDefaultShadeCategoryGetter : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.enableDefaultShadeCategory
    }
}
