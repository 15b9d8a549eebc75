/*
 * Declares id-based lookups and a sorted search that takes included and excluded id collections,
 * each returning a Row.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder

interface CollectionQueries {
    fun findAll(ids: Collection<Long>): Row

    fun searchWithFilters(hint: String, withIds: Collection<Long>, withoutIds: Collection<Long>, sortBy: SortingOrder): Row

    fun findByIdList(ids: Collection<Long>): Row
}
