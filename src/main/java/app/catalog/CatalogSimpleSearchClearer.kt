package app.catalog

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment

/**
 * Applies the catalog's simple search: the fields' values are committed to the search, and the
 * search panel closes so that the results are shown.
 */
class CatalogSimpleSearchClearer(private val fragment: CatalogFragment) : (CatalogFragment.CatalogViewHolder) -> Unit {
    override fun invoke(holder: CatalogFragment.CatalogViewHolder) {
        if (holder.searchFragment.isOpen) {
            holder.searchFragment.commitFieldValues()
            fragment.toggleSearch(false)
        }
    }
}
