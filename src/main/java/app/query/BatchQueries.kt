/*
 * Declares one batch lookup that returns a Row for a collection of ids.
 */
package app.query

import app.data.row.Row

interface BatchQueries {
    fun findBatch(ids: Collection<Long>): Row
}
