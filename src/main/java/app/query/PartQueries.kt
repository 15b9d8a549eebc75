/*
 * Declares part queries returning Row results. The sorted search defaults its id, name and
 * reference filters to null but requires configuration, location and compatibility. There is also
 * a single-part lookup for an instance, plus cache clearing and refresh calls.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

interface PartQueries {
    fun databaseResultFor(all: Long? = null, name: String? = null, reference: String? = null, configuration: Configuration, partLocation: PartInstance.PartLocation, compatibility: PartInstance.PartCompatibility, order: SortingOrder): Row

    fun findPart(id: Long?, name: String?, reference: String?, instance: PartInstance): Row

    fun clearCache(): Unit

    fun refresh(): Unit
}
