/*
 * Declares a single Row lookup keyed by one Long value.
 */
package app.query

import app.data.row.Row

interface LongKeyQueries {
    fun findKeyed(key: Long): Row
}
