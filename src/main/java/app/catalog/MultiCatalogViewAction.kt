package app.catalog

import app.fragments.CatalogTabs
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment

/** [Function1] which executes [action] with the fragment's [CatalogTabs] controller, if there is one. */
internal class MultiCatalogViewAction(
    private val fragment: MultiCatalogFragment,
    private val action: (MultiCatalogViewHolder, CatalogTabs) -> Unit,
) : (MultiCatalogViewHolder) -> Unit {
    override fun invoke(viewHolder: MultiCatalogViewHolder) {
        // Skips action while the fragment has no controller, so action always gets a non-null one.
        fragment.controller?.let {
            action(viewHolder, it)
        }
    }
}
