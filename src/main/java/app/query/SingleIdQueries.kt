/*
 * Declares one location lookup by a single uid, returning a Row.
 */
package app.query

import app.data.row.Row

interface SingleIdQueries {
    fun findLocation(uid: Long): Row
}
