/*
 * Orders entries by name, then by userId when the names compare equal, using
 * DateUtils.compareStrings for both comparisons.
 */
package app.catalog2

import app.util.DateUtils

data class CatalogAccess(
    val name: String,
    val photo: String?,
    val userId: String
) : Comparable<CatalogAccess> {

    override fun compareTo(other: CatalogAccess): Int {
        val compare = DateUtils.compareStrings<Any>(name, other.name)
        return if (compare == 0) DateUtils.compareStrings<Any>(userId, other.userId) else compare
    }
}
