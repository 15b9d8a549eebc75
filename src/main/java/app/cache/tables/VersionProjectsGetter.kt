package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Returns the version's displayProjects, which may be null.
 */
object VersionProjectsGetter : (Version) -> Boolean? {
    override fun invoke(oldVersion: Version): Boolean? = oldVersion.displayProjects

}
