/*
 * Turns a category list into the furniture data source's observeByCategories result, with no
 * search restriction, the fragment controller's parametric information, the given displayable
 * filter and rooms included.
 */
package app.catalog

import app.accessories.FurnitureDataSource
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Category as CatalogCategory
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment

/** Furnitures loader for the catalog category using the parametric search. */
internal class CategoryParametricLoader(
    private val fragment: CatalogCategoryChildFragment,
    private val filter: FurnitureDataSource.DisplayableFilter,
) : (List<CatalogCategory>) -> Any? {
    /**
     * Parametric information is fetched again on each invocation, so it reflects the controller's
     * state at call time; the !! throws when the fragment has no catalogController yet.
     */
    override fun invoke(categories: List<CatalogCategory>): Any? {
        val furnitureDataSource = DataLayerRegistry.furnitureData
        return furnitureDataSource.observeByCategories(
            categories,
            null,
            fragment.catalogController!!
                .parametricInformation(),
            filter,
            FurnitureDataSource.RoomInclusion.INCLUDE_ROOMS
        )
    }
}
