/*
 * Declares Row lookups by a set of ids and by a single key.
 */
package app.query

import app.data.row.Row

interface IdQueries {
    fun findBySet(ids: Set<Long>): Row

    fun findByKey(key: Long): Row
}
