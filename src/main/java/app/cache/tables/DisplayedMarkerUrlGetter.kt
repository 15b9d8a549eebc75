/*
 * Function object that reads displayedMarkerUrl from a given Version.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object DisplayedMarkerUrlGetter : (Version) -> String {
    override fun invoke(oldVersion: Version): String {
        return oldVersion.displayedMarkerUrl
    }
}
