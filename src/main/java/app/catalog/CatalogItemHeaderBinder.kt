package app.catalog

import app.listeners.CellClickListener
import app.listeners.NeutralButtonListener
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Shows the catalog screen's header for its current item: the bottom buttons that the display
 * mode allows for it (search and see-all act on that item), and the navigator's subtitle.
 */
class CatalogItemHeaderBinder(
    private val fragment: CatalogFragment,
    private val item: CatalogItem,
) : (CatalogFragment.CatalogViewHolder) -> Unit {
    override fun invoke(holder: CatalogFragment.CatalogViewHolder) {
        val displayMode = fragment.catalogView?.displayMode ?: return
        holder.setButtonVisible(CatalogFragment.ButtonType.BACK, displayMode.displayBackButton)
        holder.setButtonVisible(
            CatalogFragment.ButtonType.SEARCH,
            displayMode.displaySearchButton(holder.context, item)
        )
        holder.setButtonVisible(
            CatalogFragment.ButtonType.SEE_ALL,
            displayMode.displaySeeAllButton(holder.context) &&
                item.displayMode == CatalogItem.DisplayMode.DIRECT_CHILDREN
        )
        holder.buttonView(CatalogFragment.ButtonType.SEARCH).setOnClickListener(NeutralButtonListener(fragment, item, 3))
        holder.buttonView(CatalogFragment.ButtonType.SEE_ALL).setOnClickListener(CellClickListener(fragment, item, 2))
        fragment.navigator?.setTitle(fragment.titleFor(item, true))
    }
}
