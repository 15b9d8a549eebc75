/*
 * Declares an invalidate call, a sorted search by optional name with included and excluded ids,
 * and an id lookup.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder

interface MatchQueries {
    fun invalidate(): Unit

    fun searchIds(name: String?, withIds: Collection<Long>, withoutIds: Collection<Long>, sortBy: SortingOrder): Row

    fun findByIdSet(ids: Collection<Long>): Row
}
