package app.catalog

import app.fragments.CatalogTabs
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment

/** Runs [action] with the fragment's [CatalogTabs] controller, if there is one. */
internal class MultiCatalogUiAction(
    private val fragment: MultiCatalogFragment,
    private val action: (MultiCatalogViewHolder, CatalogTabs) -> Unit,
) : (@JvmSuppressWildcards MultiCatalogViewHolder) -> Unit {
    override fun invoke(viewHolder: MultiCatalogViewHolder) {
        // Does nothing while the fragment has no controller, so action never receives a null
        // controller.
        fragment.controller?.let {
            action(viewHolder, it)
        }
    }
}
