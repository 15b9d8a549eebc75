/*
 * Declares furniture queries returning Row results: full, recent and unfiltered loads, and a
 * multi-filter search. It also declares cache clearing and an enable flag.
 */
package app.query

import app.accessories.FurnitureDataSource
import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

interface FurnitureQueries {
    fun findFurnitures(): Row

    fun clearCache(): Unit

    fun loadAll(): Row

    fun setEnabled(flag: Boolean): Unit

    fun findRecent(): Row

    /**
     * fuzzyType and order are the only search arguments that cannot be null.
     */
    fun searchFurnitures(all: Long?, uids: List<Long>?, catalogIds: List<String>?, categoryIds: Iterable<Long>?, hint: Long?, hasChildren: FurnitureSearch?, sortBy: ParametricInformation?, fuzzyType: FurnitureDataSource.RoomInclusion, order: SortingOrder): Row
}
