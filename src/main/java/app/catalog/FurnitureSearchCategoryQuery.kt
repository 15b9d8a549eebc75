/*
 * Maps a category list to observeByCategories on the furniture data source. The call is restricted
 * by the given FurnitureSearch, uses the fragment controller's parametric information and the
 * displayable filter, and excludes rooms.
 */
package app.catalog

import app.accessories.FurnitureDataSource
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Category as CatalogCategory
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch

/** Furnitures loader for the catalog category restricted to a [FurnitureSearch], rooms excluded. */
internal class FurnitureSearchCategoryQuery(
    private val search: FurnitureSearch,
    private val fragment: CatalogCategoryChildFragment,
    private val filter: FurnitureDataSource.DisplayableFilter,
) : (List<CatalogCategory>) -> Any? {
    /**
     * The controller is dereferenced with !! on every call, so invoking this while the fragment
     * has no catalogController throws NullPointerException.
     */
    override fun invoke(categories: List<CatalogCategory>): Any? {
        val furnitureDataSource = DataLayerRegistry.furnitureData
        return furnitureDataSource.observeByCategories(
            categories,
            search,
            fragment.catalogController!!
                .parametricInformation(),
            filter,
            FurnitureDataSource.RoomInclusion.EXCLUDE_ROOMS
        )
    }
}
