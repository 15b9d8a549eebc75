/*
 * Reads whether the cart is displayed from a Version.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

/**
 * Usable wherever a (Version) -> Boolean is expected.
 */
internal object VersionDisplayCart : (Version) -> Boolean {
    override fun invoke(oldVersion: Version) = oldVersion.displayCart
}
