/*
 * Declares a single load call that takes nothing and returns a Row.
 */
package app.query

import app.data.row.Row

interface SimpleQueries {
    fun load(): Row
}
