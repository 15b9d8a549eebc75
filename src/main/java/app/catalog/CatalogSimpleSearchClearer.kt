package app.catalog

import app.configurator2.ConfiguratorSettings.ConfiguratorPanel.CATEGORY_CHILDREN
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment

/**
 * Applies the catalog's simple search: the fields' values are committed to the search, the
 * results are loaded again when the search changed, and the search panel closes so that the
 * results are shown.
 */
class CatalogSimpleSearchClearer(private val fragment: CatalogFragment) : (CatalogFragment.CatalogViewHolder) -> Unit {
    override fun invoke(holder: CatalogFragment.CatalogViewHolder) {
        if (holder.searchFragment.isOpen) {
            if (holder.searchFragment.commitFieldValues()) {
                fragment.messageDisplay!!.setOptions(CATEGORY_CHILDREN)
            }
            fragment.toggleSearch(false)
        }
    }
}
