/*
 * Declares one Row lookup for a collection of ids, named findOther.
 */
package app.query

import app.data.row.Row

interface SecondLookupQueries {
    fun findOther(ids: Collection<Long>): Row
}
