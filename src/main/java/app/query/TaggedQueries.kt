/*
 * Declares one taggable lookup by type and id set, where all defaults to null and order to
 * NAME_ASC.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.Taggable

interface TaggedQueries {
    fun databaseResultFor(all: Long? = null, type: Taggable.TaggableType, ids: Set<Long>, order: SortingOrder = SortingOrder.NAME_ASC): Row
}
