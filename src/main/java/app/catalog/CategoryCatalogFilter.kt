/*
 * Adapts a category list into the result of categoryData.categoriesFlow, pairing it with the
 * catalog of the fragment's catalogItem; the result stays untyped as Any?.
 */
package app.catalog

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.objects.server.Category as CatalogCategory
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment

/** Catalog categories loader for the CatalogCategoryChildFragment. */
internal class CategoryCatalogFilter(
    private val fragment: CatalogCategoryChildFragment,
) : (List<CatalogCategory>) -> Any? {
    /**
     * The catalog is read on every call, not at construction, and the !! throws
     * NullPointerException if catalogItem has no catalog at that moment.
     */
    override fun invoke(wipCategories: List<CatalogCategory>): Any? =
        DataLayerRegistry.categoryData.categoriesFlow(
            wipCategories,
            fragment.catalogItem.catalog!!
        )
}
