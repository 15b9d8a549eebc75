package app.catalog

import catalog.ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment.ItemCountViewHolder

/**
 * A lambda that updates the selection state of the view holder's buttons.
 *
 * Using the selection, determine the currently selected count or default to
 * [CatalogParametricItemCountFragment.defaultCount], iterate through the buttons and activate the
 * corresponding one.
 */
internal class ItemCountSelectionUpdater(
    private val fragment: CatalogParametricItemCountFragment
) : (@JvmSuppressWildcards ItemCountViewHolder) -> Unit {
    override fun invoke(viewHolder: ItemCountViewHolder) {
        // Throws if the fragment has no controller; without a stored item count the default count
        // is treated as selected.
        val itemCount = fragment.controller!!.selectionHandler.data().itemValue(ITEM_COUNT)
            ?: CatalogParametricItemCountFragment.defaultItemCount
        // Exactly the buttons whose count equals the selected one are activated, so none is when
        // no button has that count.
        viewHolder.buttons.forEach { (count, button) ->
            button.isActivated = count == itemCount
        }
    }
}
