/*
 * Declares entry clearing, a lookup by id, and a sorted search with a user-filter switch.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder

interface SortedQueries {
    fun clearEntries(): Unit

    fun findOne(id: Long): Row

    fun searchEntries(id: Long?, hint: Long, userFilterEnabled: Boolean, sortBy: SortingOrder): Row
}
