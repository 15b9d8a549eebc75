/*
 * Declares a Row lookup by a single id and a call that clears everything.
 */
package app.query

import app.data.row.Row

interface KeyQueries {
    fun findById(id: Long): Row

    fun clearAll(): Unit
}
