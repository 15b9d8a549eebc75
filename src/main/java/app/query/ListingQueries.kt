/*
 * Declares a listing lookup by ids in a chosen ListingMode, plus cache clearing.
 */
package app.query

import app.data.row.Row

interface ListingQueries {

    fun findListing(ids: Collection<Long>, type: ListingMode): Row
    fun clearCaches()

    enum class ListingMode {
        CLASSIC, SHADE_IDS_ONLY
    }
}
