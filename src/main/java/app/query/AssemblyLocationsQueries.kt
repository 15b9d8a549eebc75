/*
 * Declares three lookups of assembly locations, each taking collections of ids and returning the
 * matching records as a Row.
 */
package app.query

import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder

interface AssemblyLocationsQueries {
    fun findAccessoryAnchorLocations(fileableIds: Collection<Long>): Row

    fun findAnchorLocations(fileableType: String, fileableIds: Collection<Long>, assemblyIds: Collection<Long>, order: SortingOrder): Row

    fun findByIdList(assemblyIds: Collection<Long>): Row
}
