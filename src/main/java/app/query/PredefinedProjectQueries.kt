/*
 * Looks up a predefined project's location by id, returned as a Row.
 */
package app.query

import app.data.row.Row

interface PredefinedProjectQueries {
    fun findLocation(id: Long): Row
}
