/*
 * Declares a reset call and a Row lookup by a collection of ids.
 */
package app.query

import app.data.row.Row

interface HomeQueries {
    fun reset(): Unit

    fun findForHome(ids: Collection<Long>): Row
}
