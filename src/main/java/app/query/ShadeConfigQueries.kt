/*
 * Declares shade configuration queries: a search over a configuration and part instance that
 * requires an output and a mode, a part-config lookup by optional key, name and reference, and two
 * clearing calls.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

interface ShadeConfigQueries {
    /**
     * Passed as a required argument to databaseResultFor, which gives it no default.
     */
    enum class ShadeConfigMode {
        CLASSIC,
        FOR_COUNT,
        IDS_ONLY
    }

    fun databaseResultFor(all: Long? = null, name: String? = null, reference: String? = null, configuration: Configuration, instance: PartInstance, output: ShadeSearch.ShadeSearchOutput, mode: ShadeConfigMode, sortBy: SortingOrder): Row

    fun clearCache(): Unit

    fun findPartConfig(keyHint: Long?, name: String?, reference: String?, instance: PartInstance): Row

    fun resetShadeConfig():Unit
}
