/*
 * Function object returning a Version's enableProApp flag as a Boolean.
 */
package app.cache.tables

import com.talrerel.quadenix.core.model.objects.server.Version

object EnableProAppGetter : (Version) -> Boolean {
    override fun invoke(oldVersion: Version): Boolean = oldVersion.enableProApp
}
