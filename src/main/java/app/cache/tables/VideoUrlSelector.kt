/*
 * Reads the video URL string from a Version.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Usable wherever a (Version) -> String is expected.
 */
internal object VideoUrlSelector : (Version) -> String {
    override fun invoke(oldVersion: Version) = oldVersion.videoUrl
}
