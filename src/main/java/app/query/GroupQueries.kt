/*
 * Declares one group lookup by an optional group id and furniture ids.
 */
package app.query

import app.data.row.Row

interface GroupQueries {
    fun findGroups(groupId: Long?, furnitureIds: Collection<Long>): Row
}
