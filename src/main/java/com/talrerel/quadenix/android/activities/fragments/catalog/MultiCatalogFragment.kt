/*
 * Hosts the catalog, collection and bookmarks tabs through a CatalogTabs controller. The
 * controller exists only between onAttach and onDetach, and it holds this fragment as a tab
 * listener during that time. newInstance stores the optional items in the arguments, and onAttach
 * copies them into the controller and picks the starting tab. onCreateView then sizes the root
 * view, wires the tab buttons and refreshes the tabs. View work runs through onRecycler actions.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.catalog.MultiCatalogControllerHandler
import app.catalog.MultiCatalogUiAction
import app.catalog.MultiCatalogViewAction
import app.catalog.MultiCatalogViewHolder
import app.fragments.CatalogTabs
import app.listeners.CellClickListener
import app.search.ui.BaseView.NavigationEntry
import catalog.CatalogTab
import catalog.TabsChangeListener
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import ui.widgets.ResourceAwareViewHolder

internal class MultiCatalogFragment : BaseFragment<MultiCatalogViewHolder>(), TabsChangeListener {

    /**
     * Exposed as a plain field to Java callers; null outside the attach to detach span.
     */
    @JvmField
    internal var controller: CatalogTabs? = null
    internal var firstLoad = true

    /**
     * Falls back to false when no controller is attached yet.
     */
    override fun createViewHolder(root: View): MultiCatalogViewHolder =
        MultiCatalogViewHolder(root, controller?.bottomDisplay ?: false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_multi_catalog, container, false)
        attachContent(view, savedInstanceState)
        // Width fills the parent when rightDisplay is set and otherwise uses
        // visualization_catalog_width; height fills the parent when leftDisplay is set and
        // otherwise wraps its content.
        onRecycler(MultiCatalogViewAction(this) { vh, controller ->
            view.layoutParams.width = if (controller.rightDisplay) ViewGroup.LayoutParams.MATCH_PARENT
            else vh.resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)
            view.layoutParams.height = if (controller.leftDisplay) ViewGroup.LayoutParams.MATCH_PARENT
            else ViewGroup.LayoutParams.WRAP_CONTENT

            for ((mode, button) in vh.buttonsByMode) {
                // Each mode's button gets its own listener carrying that mode.
                button.setOnClickListener(CellClickListener(this, mode, 3))
            }
            for (mode in controller.selectedTabs) availableTabsChange(mode)
            // Refreshes without a reset, unlike onTabsCleared.
            updateTabs(false)
            controller.setTitle(controller.title)
        })
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires createAdapter to return a CatalogTabs for this entry, and both
        // messageDisplay and navigationEntry must be set at attach time.
        controller = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogTabs
        withController {
            it.listenerSet.elements.add(this)
            val args = arguments
            // Evaluated before the arguments are read, so the starting tab is chosen again only if
            // none was set yet or the configurator_catalog_reset_tab_on_open resource is true.
            val initMode = it.currentTab == null || resources.getBoolean(R.bool.configurator_catalog_reset_tab_on_open)
            if (args != null) {
                it.catalogTabItem = args.getSerializable("CATALOG_ITEM_KEY") as CatalogItem?
                it.collectionTabItem = args.getSerializable("COLLECTION_ITEM_KEY") as CatalogItem?
                it.bookmarksTabItem = args.getSerializable("BOOKMARKS_ITEM_KEY") as CatalogItem?
            }
            // Priority is collection, then catalog, then bookmarks; for example, when the
            // arguments hold both a catalog and a bookmarks item, CATALOG is chosen. Without
            // arguments, the items already in the controller decide.
            if (initMode) it.currentTab =
                when {
                    it.collectionTabItem != null -> CatalogTab.COLLECTION
                    it.catalogTabItem != null -> CatalogTab.CATALOG
                    it.bookmarksTabItem != null -> CatalogTab.BOOKMARKS
                    else -> null
                }
        }
    }

    override fun onDetach() {
        withController {
            // The listener is removed while the controller is still set; once it is null,
            // withController does nothing.
            it.listenerSet.elements.remove(this)
        }
        controller = null
        super.onDetach()
    }

    override fun availableTabsChange(oldValue: CatalogTab?, newValue: CatalogTab?) {
        onRecycler(MultiCatalogUiAction(this) { vh, controller ->
            if (oldValue != null) vh.buttonsByMode[oldValue]?.run {
                visibility = View.VISIBLE
            }
            if (newValue != null) vh.buttonsByMode[newValue]?.run {
                visibility = View.GONE
            }
            // weightSum equals the number of selected tabs. With zero or one tab the button row is
            // hidden, and with three tabs the weight sum is 3.
            val weight = controller.selectedTabs.size
            (vh.buttonsLayout as LinearLayout).weightSum = weight.toFloat()
            vh.buttonsContainer.visibility = if (weight <= 1) View.GONE else View.VISIBLE
        })
    }

    override fun onTabChanged(title: String?, collapsed: Boolean) =
        onRecycler { vh ->
            vh.topBar.setCollapsed(collapsed)
            // A null title is shown as an empty string.
            vh.topBar.setTitle(title ?: "", false)
        }

    /**
     * Runs the block only while a controller is attached.
     */
    private fun withController(block: (CatalogTabs) -> Unit) {
        val c = controller
        if (c != null) block(c)
    }

    private fun updateTabs(reset: Boolean) {
        onRecycler(MultiCatalogUiAction(this, MultiCatalogControllerHandler(this, reset)))
    }

    override fun onTabsCleared() = updateTabs(true)

    companion object {
        fun newInstance(navigationEntry: NavigationEntry, catalogItem: CatalogItem? = null, collectionItem: CatalogItem? = null, bookmarksItem: CatalogItem? = null) =
            MultiCatalogFragment().apply {
                val b = Bundle()
                // Fragments opened from a drawer entry use DRAWER mode.
                val openingMode = if (navigationEntry.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
                BaseFragment.putArguments(b, openingMode, navigationEntry)
                // Only non-null items are stored; onAttach reads a missing key as null.
                if (catalogItem != null) b.putSerializable("CATALOG_ITEM_KEY", catalogItem)
                if (collectionItem != null) b.putSerializable("COLLECTION_ITEM_KEY", collectionItem)
                if (bookmarksItem != null) b.putSerializable("BOOKMARKS_ITEM_KEY", bookmarksItem)
                arguments = b
            }
    }
}
