/*
 * Declares searches of assembly theme entries, a single lookup by theme id, and clearing the
 * entries.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder

interface AssemblyThemeQueries {
    fun searchEntries(themeId: Long?, assemblyId: Long, defaultThemes: Boolean, sortingOrder: SortingOrder): Row

    fun findOne(themeId: Long): Row

    fun clearEntries()
}
