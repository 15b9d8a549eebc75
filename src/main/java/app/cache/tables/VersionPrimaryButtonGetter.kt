package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Reads whether the primary button is displayed for a version.
 */
object VersionPrimaryButtonGetter : Function1<Version, Boolean?> {
    /**
     * Passes the version's value through unchanged, null included.
     */
    override fun invoke(oldVersion: Version): Boolean? = oldVersion.displayPrimaryButton
}
