/*
 * Reads whether main categories are displayed from a Version.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Usable wherever a (Version) -> Boolean is expected.
 */
internal object VersionDisplayMainCategories : (Version) -> Boolean {
    override fun invoke(oldVersion: Version) = oldVersion.displayMainCategories
}
