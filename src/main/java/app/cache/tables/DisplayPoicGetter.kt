/*
 * Exposes a Version's displayPoic flag as a plain function.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object DisplayPoicGetter : (Version) -> Boolean {
    override fun invoke(oldVersion: Version): Boolean = oldVersion.displayPoic
}
