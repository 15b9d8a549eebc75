/*
 * Function object that reads enablePoiHiding from a given Version.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object EnablePoiHidingGetter : (Version) -> Boolean {
    override fun invoke(oldVersion: Version): Boolean {
        return oldVersion.enablePoiHiding
    }
}
