/*
 * Declares one sorted lookup by an optional category and an optional id set.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder

interface OrderedQueries {
    fun findOrdered(category: Long?, all: Set<Long>?, sortBy: SortingOrder): Row
}
