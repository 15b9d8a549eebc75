/*
 * Function object returning a Version's enableUserCaptures flag as a Boolean value.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object EnableUserCapturesGetter : (Version) -> Boolean {
    override fun invoke(oldVersion: Version): Boolean = oldVersion.enableUserCaptures
}
