/*
 * A function object that returns a Version's enableArOnRooms flag, which may be null.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionArOnRoomsGetter : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? {
        return oldVersion.enableArOnRooms
    }
}
