/*
 * Declares a single Row lookup for a collection of ids.
 */
package app.query

import app.data.row.Row

interface LookupQueries {
    fun findLookup(ids: Collection<Long>): Row
}
