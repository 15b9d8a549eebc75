/*
 * Lets the user pick an item count for a parametric catalog item from a grid that offers every
 * count between the minimum and maximum that the item's parametric configuration allows for the
 * selected width. onCreateView does all the work. It sets the grid's column count from the
 * controller's display mode and derives the bounds. It seeds ITEM_COUNT in the selection state if
 * that is unset. It then hands withView one ItemCountButtonCreator per count, followed by one
 * ItemCountSelectionUpdater. The selection state is shared through controller.selectionHandler,
 * and the companion's defaultItemCount is shared by every instance.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.gridlayout.widget.GridLayout
import app.catalog.ItemCountButtonCreator
import app.catalog.ItemCountSelectionUpdater
import app.deeplink.getFragmentString
import catalog.CatalogView
import catalog.ItemSelectionHandler
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import ui.widgets.ResourceAwareViewHolder

class CatalogParametricItemCountFragment : CatalogParametricBaseFragment<CatalogParametricItemCountFragment.ItemCountViewHolder>() {

    /**
     * defaultItemCount is a companion var, so whichever instance last ran onCreateView sets the
     * value that every instance reads.
     */
    companion object {
        /** Item count preselected when none has been chosen yet, shared between instances */
        var defaultItemCount = 1
    }

    override fun createViewHolder(root: View): CatalogParametricItemCountFragment.ItemCountViewHolder {
        return ItemCountViewHolder(root)
    }

    override fun loadContent() {
        // Passes catalogItem to the selection handler's onItemRemoved rather than loading
        // anything. controller must be non-null here, or the !! throws.
        controller!!.selectionHandler.onItemRemoved(catalogItem)
    }

    override fun getValidateText(): String {
        // Maps the item's end action to the validate label. Any other end action throws
        // IllegalArgumentException, so a new end action needs its own branch here.
        return when (catalogItem.endAction) {
            CatalogItem.EndAction.ADD_TO_CART -> getFragmentString(R.string.add_to_cart)
            CatalogItem.EndAction.VISUALIZE -> getFragmentString(R.string.display_in_3d)
            CatalogItem.EndAction.DISPLAY_CATEGORY -> getFragmentString(R.string.next)
            else -> throw IllegalArgumentException("Unsupported parametric end action : ${catalogItem.endAction}")
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val root = super.onCreateView(layoutInflater, viewGroup, bundle)
        // The when has no else, so it must cover every DisplayMode. FULLSCREEN and HOME share one
        // column-count resource.
        val columnCountResId = when (controller!!.displayMode) {
            CatalogView.DisplayMode.FULLSCREEN,
            CatalogView.DisplayMode.HOME -> R.integer.parametric_itemcount_columns_fullscreen
            CatalogView.DisplayMode.DRAWER -> R.integer.parametric_itemcount_columns_drawer
            CatalogView.DisplayMode.VISUALIZATION -> R.integer.parametric_itemcount_columns_configurator
        }
        this.withView {
            val itemCountViewHolder = this
            itemCountViewHolder.grid.columnCount =
                itemCountViewHolder.resources.getInteger(columnCountResId)
        }
        val data =
            controller!!.selectionHandler.data()
        val bigDecimal =
            data.dimension(ItemSelectionHandler.SelectionState.Dimension2.WIDTH)!!
        val parametricConfiguration = catalogItem.parametricConfiguration!!
        val minDoors = parametricConfiguration.minimumDoorCountFor(bigDecimal)
        val maxDoors = parametricConfiguration.maximumDoorCountFor(bigDecimal)
        // Integer division takes the midpoint rounded down: a minimum of 2 and a maximum of 5 give
        // (5 + 2) / 2 = 3.
        defaultItemCount = (maxDoors + minDoors) / 2
        val selectionState =
            controller!!.selectionHandler.data()
        // Only an unset count is seeded, so a count chosen earlier survives recreation of the
        // view.
        if (selectionState.itemValue(ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT) == null) {
            selectionState.setItemValue(
                ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT,
                defaultItemCount
            )
        }
        val runsForRange: IntRange = minDoors..maxDoors
        // Each count in the inclusive range gets its own creator, so bounds 2..5 queue four
        // creators, for 2, 3, 4 and 5. If the maximum is below the minimum, the loop runs zero
        // times.
        for (roomCount in runsForRange.first..runsForRange.last) {
            withView(ItemCountButtonCreator(layoutInflater, roomCount, this))
        }
        // This is queued after every creator, so it is handed to withView last.
        withView(ItemCountSelectionUpdater(this))
        return root
    }

    class ItemCountViewHolder(root: View) : ParametricViewHolder(root) {
        /**
         * The view lookup is deferred to first access, and the cast throws if the layout's view is
         * not a GridLayout.
         */
        val grid: GridLayout by lazy { findView<View>(R.id.fragment_parametric_itemcount_grid) as GridLayout }
        /**
         * The map is keyed by Int and emptied in onDestroy, so no Button is kept past the holder's
         * destruction.
         */
        val buttons = HashMap<Int, Button>()
        override fun onCreate(savedInstanceState: Bundle?) = Unit
        override fun onDestroy() = buttons.clear()
    }

    override fun getLayoutId() = R.layout.fragment_parametric_itemcount

    override fun resetSelection() = Unit

    override fun getSelectedOptions(): Array<ItemSelectionHandler.SelectionState.Dimension2> {
        return arrayOf()
    }

    override fun getSelectedChoices(): Array<ItemSelectionHandler.SelectionState.ItemValue> {
        // Only ITEM_COUNT is listed, which is the one value onCreateView seeds.
        return arrayOf(ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT)
    }

    override fun getTitleText(): String {
        return getFragmentString(R.string.doors_count)
    }

    override fun updateSelection(
        displayed: Set<ItemSelectionHandler.SelectionState.Dimension2>,
        toReset: Set<ItemSelectionHandler.SelectionState.ItemValue>
    ) = Unit
}
