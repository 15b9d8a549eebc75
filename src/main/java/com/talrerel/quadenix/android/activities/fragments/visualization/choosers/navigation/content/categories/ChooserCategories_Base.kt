/*
 * Abstract chooser fragment that shows part categories in a grid through a ChooserCategoryAdapter
 * and marks several of them as selected at once. onCreate builds the adapter and a
 * multiple-selection manager on top of it. attachPartsView registers the controller as an adapter
 * listener and wires the grid, and onDestroyView removes that listener again. showParts re-selects
 * whatever categories the subclass's loadSections returns. prepareItems collects subcategories now
 * but posts them only when its returned action runs, and onPartsReset empties the adapter.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories

import app.chooser2.ChooserCategoryAdapter
import android.os.Bundle
import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooser.ChooserSelection
import ui.adapter.ChooserItemData
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import app.search.ui.BaseView.NavigationEntry
import app.util.ScaleType
import app.list.ListItem
import app.adapter.RecyclerSetup
import app.adapter.SelectionActionMode
import app.adapter.SelectionActionMode.SelectionMode

abstract class ChooserCategories_Base(
    controllerInstanceKey: NavigationEntry
) : Chooser_Base(controllerInstanceKey) {

    /**
     * Null until onCreate runs; the methods that use it with !! assume onCreate came first.
     */
    var adapter: ChooserCategoryAdapter? = null
        private set
    /**
     * Built in onCreate over the same adapter, with multiple selection, so showParts can select
     * every returned category together.
     */
    private var selectionManager: SelectionActionMode<ListItem<ChooserCategory, out ChooserItemData>>? =
        null

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ChooserCategoryAdapter(this, isConfiguratorMenuBottomUi())
        this.adapter = adapter
        // The adapter must be assigned before this line, because the selection manager is built on
        // it.
        selectionManager = SelectionActionMode(adapter, SelectionMode.MULTIPLE_SELECTION)
    }

    final override fun onDestroyView() {
        // Undoes the listener add in attachPartsView, so a later view does not register the same
        // controller twice.
        adapter!!.listeners.remove(controller!!)
        super.onDestroyView()
    }

    final override fun showParts(catalogItems: List<PartChooserItem>) {
        withViewOnUiThread {
            // A missing controller, selection manager or adapter ends the block quietly and
            // selects nothing.
            val controller = controller ?: return@withViewOnUiThread
            val selectionManager = selectionManager ?: return@withViewOnUiThread
            val adapter = adapter ?: return@withViewOnUiThread
            // Runs on every call before anything is selected, so selections from an earlier call
            // are not carried into this one.
            selectionManager.finishSelection()
            // With no section found for the controller's data, the block returns after
            // finishSelection and leaves nothing selected.
            val rootSelection =
                navigationItem.findSection(controller.data())
                    ?: return@withViewOnUiThread
            // Each category from the subclass is wrapped as an adapter item and selected; an empty
            // list leaves nothing selected.
            loadSections(catalogItems, rootSelection).forEach {
                selectionManager.selectItem(
                    adapter.ChooserItemFactory(it)
                )
            }
        }
    }

    final override fun onRefresh() {
        activity?.runOnUiThread { adapter?.notifyAllChanged() }
    }

    final override fun attachPartsView() {
        withView<ChooserViewHolder> {
            adapter!!.listeners.add(controller!!)
            // The bottom menu layout gets one column and the other layout gets two.
            val masonrySpanCount = if (this.menuBottomUi) 1 else 2
            val dataRecycler =
                RecyclerSetup.createGrid(this.dataRecycler, adapter!!, if (!this.menuBottomUi) 1 else 0)
            dataRecycler.setSpanCount(masonrySpanCount)
            dataRecycler.addSpacing(
                this.resources.getDimensionPixelOffset(
                    R.dimen.furniture_part_recyclers_item_margins
                )
            )
            dataRecycler.emptyView = this.emptyView
            // The fragment itself receives the recycler's data callbacks.
            dataRecycler.setDataListener(this@ChooserCategories_Base)
            addRecyclerSetup(dataRecycler)
        }
    }

    abstract fun loadSections(
        selectedItems: List<PartChooserItem>,
        rootSelection: ChooserSelection?
    ): List<ChooserCategory>


    final override fun prepareItems(
        catalogItems: List<ChooserSelection>,
        parentSelections: Map<ChooserSelection, ChooserCategory>
    ): () -> Unit {
        val leftItems =
            withView({ {} }) {
                val items: MutableList<ListItem<ChooserCategory, out ChooserItemData>> =
                    ArrayList()
                // Only subcategories of the parent categories become items, so an empty map gives
                // an empty list.
                if (!parentSelections.isEmpty()) parentSelections.values.forEach { parentCategory ->
                    parentCategory.subCategories
                        .forEach { items.add(adapter!!.ChooserItemFactory(it)) }
                }
                // The items are built at this point, but nothing reaches the adapter until the
                // caller invokes this returned action.
                return@withView {
                    withView {
                        // The back button goes last and only when there are items: three
                        // subcategories become four items, and zero stay zero.
                        if (leftMarginEnabled && !items.isEmpty()) items.add(
                            adapter!!.ChooserItemFactory(
                                backButtonSize,
                                this.menuBottomUi
                            )
                        )
                        if (!parentSelections.isEmpty()) {
                            val photoAdapter = adapter!!
                            // single() throws unless the map holds exactly one parent, so this
                            // branch expects exactly one parent selection.
                            val parentCategory = parentSelections.values.single()
                            val configuration = controller!!.data().configuration!!
                            // The category's own style wins, then the catalog's style for its kind
                            photoAdapter.photoStyle =
                                parentCategory.partCategory?.photoStyle(false)
                                    ?: (if (parentCategory.type === ChooserCategory.CategoryType.SHADES)
                                        configuration.catalog()?.shadeCategoriesPhotoStyle()
                                    else configuration.catalog()?.accessoryCategoriesPhotoStyle())
                                    ?: ScaleType.FIT_CENTER
                        }
                        // The photo style is assigned before the items are posted.
                        adapter!!.postItems(items)
                    }
                }
            }
        return leftItems
    }

    final override fun onPartsReset() {
        // Posting an empty list clears every category from the grid.
        activity?.runOnUiThread { adapter?.postItems(emptyList()) }
    }

    companion object {
        const val INITIAL_INDEX: Int = 0
    }
}
