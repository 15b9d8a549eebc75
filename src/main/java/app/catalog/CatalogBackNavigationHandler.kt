package app.catalog

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment

/**
 * Back (and up) on the catalog screen: an open search panel is closed first; otherwise the
 * catalog navigation goes one level back, and at its root the default answer is given.
 */
class CatalogBackNavigationHandler(private val fragment: CatalogFragment) :
    (CatalogFragment.CatalogViewHolder, () -> Boolean) -> Boolean {
    override fun invoke(holder: CatalogFragment.CatalogViewHolder, defaultValue: () -> Boolean): Boolean {
        if (holder.searchFragment.isOpen) {
            fragment.toggleSearch(false)
            return true
        }
        val stack = fragment.catalogView?.data()?.items ?: return defaultValue()
        return if (stack.isAtRoot) defaultValue() else stack.goBack()
    }
}
