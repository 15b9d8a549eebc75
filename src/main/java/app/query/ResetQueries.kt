/*
 * Declares a reset of everything and a Row lookup by id.
 */
package app.query

import app.data.row.Row

interface ResetQueries {
    fun resetAll(): Unit

    fun findByKey(id: Long): Row
}
