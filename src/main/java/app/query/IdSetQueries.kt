/*
 * Declares a single Row lookup by a set of ids.
 */
package app.query

import app.data.row.Row

interface IdSetQueries {
    fun findByIds(ids: Set<Long>): Row
}
