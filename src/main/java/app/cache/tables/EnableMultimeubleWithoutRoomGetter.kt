/*
 * Function object that reads enableMultimeubleWithoutRoom from a given Version.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object EnableMultimeubleWithoutRoomGetter : (Version) -> Boolean {
    override fun invoke(oldVersion: Version): Boolean {
        return oldVersion.enableMultimeubleWithoutRoom
    }
}
