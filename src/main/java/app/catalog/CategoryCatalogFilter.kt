package app.catalog

import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment

/** Catalog categories loader for the CatalogCategoryChildFragment. */
internal class CategoryCatalogFilter(
    private val fragment: CatalogCategoryChildFragment,
) : (List<CatalogCategory>) -> Any? {
    /**
     * Throws when the fragment's catalog item has no catalog; otherwise returns the cache's flow
     * for wipCategories.
     */
    override fun invoke(wipCategories: List<CatalogCategory>): Any? =
        DataLayerRegistry.categoryCache().categoriesFlow(
            wipCategories,
            CatalogCategoryChildFragment.catalogItemOf(fragment).catalog!!
        )
}
