/*
 * Exposes a Version's displayPoii flag as a plain function.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object DisplayPoiiGetter : (Version) -> Boolean {
    override fun invoke(oldVersion: Version): Boolean = oldVersion.displayPoii
}
