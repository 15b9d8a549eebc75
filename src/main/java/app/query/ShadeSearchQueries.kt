/*
 * Declares shade counting, a single-shade lookup, reset and cache-clearing calls, and a search. In
 * that search only all and hint may be null, and ShadeSearchMode is required.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

interface ShadeSearchQueries {

    fun countAll(): Row

    enum class ShadeSearchMode {
        CLASSIC,
        FOR_COUNT,
        IDS_ONLY
    }

    fun search(all: Long?, hint: String?, filterCategories: Long, output: ShadeSearch.ShadeSearchOutput, hasChildren: Boolean, mode: ShadeSearchMode, sortBy: SortingOrder): Row
    fun resetSearch(): Unit
    fun clearCache(): Unit

    fun findShade(id: Long): Row
}
