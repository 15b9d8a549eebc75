/*
 * Declares one argument-free load that returns a Row.
 */
package app.query

import app.data.row.Row

interface ResultQueries {
    fun load(): Row
}
