package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object VersionArOnRoomsGetter : (Version) -> Any? {
    /**
     * Stateless singleton that returns the version's enableArOnRooms flag unchanged.
     */
    override fun invoke(oldVersion: Version): Any? {
        return oldVersion.enableArOnRooms
    }
}
