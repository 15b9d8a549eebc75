/*
 * Base fragment for a part chooser's list. onCreate builds a PartChooserAdapter and a
 * multiple-selection helper. attachPartsView wires them to a grid RecyclerView, and onDestroyView
 * removes the controller listener and turns the load toggle off. Data arrives four ways:
 * prepareItems flattens selections into list items, showParts syncs the selection state and may
 * scroll to the first selected item, handleResult refreshes one loaded item, and onPartsReset
 * empties the list. The pendingScroll flag is set on attach and reset and cleared by showParts, so
 * auto-scroll is tried once per attach or reset rather than on every update. Subclasses supply the
 * column count and the section styling flags.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.configurator3.PartChooser.ChooserCategory as PartChooserCategory
import app.configurator3.PartChooser.ChooserSelection as PartChooserSelection
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.search.ui.BaseView
import app.permission.DisplayUtils
import ui.adapter.ChooserItemData
import app.list.ListItem
import app.catalog.FragmentClickListener
import app.chooser.navigation.NavigationItem
import app.chooser2.PartChooserAdapter
import app.caldaro.ProjectController
import app.adapter.RecyclerSetup
import app.adapter.SelectionActionMode
import app.util.ScaleType
import app.chooser.ChooserItemsLayoutListener
import app.chooser.ChooserScrollFadeAction
import ui.adapter.ToggleLoadTask
import app.deeplink.RunIfReadyAction
import app.deeplink.ViewStyleHelper

/**
 * Shows the parts in a part chooser.
 */
abstract class ChooserItems_Base(controllerInstanceKey: BaseView.NavigationEntry) :
    Chooser_Base(controllerInstanceKey) {
    /**
     * Resource flags are read lazily because resources are only reachable once the fragment is
     * attached; each value is computed at most once.
     */
    private val isAutoScroll =
        lazy { resources.getBoolean(R.bool.auto_scroll_to_selected_part) }
    /**
     * Inline mode means the bottom configurator menu is in use and fullscreen is off. Being lazy,
     * it can read isFullscreenEnabled, which is declared below it, without seeing that property
     * uninitialised.
     */
    private val isInlineMode = lazy { isConfiguratorMenuBottomUi() && !isFullscreenEnabled.value }
    private val isFullscreenEnabled =
        lazy { resources.getBoolean(R.bool.enable_part_chooser_fullscreen) }
    private val isMiniContent =
        lazy { resources.getBoolean(R.bool.enable_part_chooser_mini_content) }
    /**
     * Set in onCreate and null before that, so every use goes through ?. and does nothing without
     * it.
     */
    var adapter: PartChooserAdapter? = null
    /**
     * Built over the same adapter in onCreate, starting in MULTIPLE_SELECTION mode; showParts
     * keeps its selection in line with the opened items.
     */
    var multipleSelection: SelectionActionMode<ListItem<PartChooserItem, out ChooserItemData>>? = null
    /**
     * Set by attachPartsView and onPartsReset. showParts clears it once it has scrolled or has
     * decided not to.
     */
    var pendingScroll = false
    /**
     * Refreshes only the loaded item's row. The item is rebuilt with its section header to find
     * its adapter position, and only that position is notified, on the UI thread.
     */
    override fun handleResult(newProgress: ProjectController.LoadingItem) {
        adapter?.let { adapter ->
            val item = newProgress.item
            val header = item.sectionHeader()?.let { adapter.HeaderDelegate(it) }
            withViewOnUiThread {
                this@ChooserItems_Base.adapter?.run {
                    notifyPositionsChanged(arrayListOf(positionOf(createItem(item, header))))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws unless a controller exists and its data has a configuration; a null at any of the
        // three steps ends in the same exception.
        val adapter: PartChooserAdapter = controller?.run {
            data()?.configuration?.let { config ->
                PartChooserAdapter(this@ChooserItems_Base, config, isInlineModeEnabled())
            }
        } ?: throw IllegalStateException("No controller during init")
        // The selection helper needs the adapter, so it is created before the adapter is stored.
        multipleSelection = SelectionActionMode(adapter, SelectionActionMode.SelectionMode.MULTIPLE_SELECTION)
        this.adapter = adapter
    }

    override fun onDestroyView() {
        // Undoes the listener registration made in attachPartsView, so the controller is no longer
        // called for this view.
        controller?.let { controller ->
            adapter?.listeners?.remove(controller)
        }
        // The sticky-header helper holds this view's list; attachPartsView sets up a new one.
        adapter?.let { ToggleLoadTask(it, false).run() }
        super.onDestroyView()
    }

    override fun showParts(items: List<PartChooserItem>) {
        withViewOnUiThread {
            adapter?.run {
                // Each part becomes a list item, carrying a header delegate only when it has a
                // section header.
                val openedItems = items.map {
                    createItem(it, it.sectionHeader()?.let { header ->
                        HeaderDelegate(
                            header
                        )
                    })
                }
                multipleSelection?.apply {
                    when (mMode) {
                        SelectionActionMode.SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                            when (state) {
                                SelectionActionMode.ActionModeState.OPENED -> {
                                    // Whichever of clearSelection or updateSelection runs, its
                                    // Boolean result decides whether the action mode is touched.
                                    // On true, an empty list finishes the action mode and a
                                    // non-empty one refreshes its title.
                                    if (if (openedItems.isEmpty()) {
                                            clearSelection()
                                        } else {
                                            updateSelection(openedItems)
                                        }
                                    ) {
                                        if (openedItems.isEmpty()) {
                                            actionMode?.finish()
                                        } else {
                                            updateTitle()
                                        }
                                    }
                                }
                                // With the action mode closed, nothing is selected and the
                                // mismatch is only logged.
                                SelectionActionMode.ActionModeState.CLOSED -> {
                                    Log.e("RecyclerActionMode", "Cannot select item : MultipleSelection not opened.")
                                }
                            }

                        }
                        // Plain selection modes just mirror the opened items, with no action mode
                        // to update.
                        SelectionActionMode.SelectionMode.MULTIPLE_SELECTION,
                        SelectionActionMode.SelectionMode.SINGLE_SELECTION -> {
                            if (openedItems.isEmpty()) {
                                clearSelection()
                            } else {
                                updateSelection(openedItems)
                            }
                        }
                        SelectionActionMode.SelectionMode.NONE -> {
                            Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
                        }
                        else -> {
                            // Any other mode throws from inside the UI-thread block.
                            throw IllegalArgumentException("Unsupported action mode : $mMode")
                        }
                    }
                }
                // Auto-scroll targets the lowest selected position. For example, selected
                // positions 7, 2 and 5 sort to 2, 5, 7, so position 2 is scrolled to once the
                // content holder is visible.
                if (isAutoScroll.value) {
                    if (pendingScroll) {
                        // An empty list drops the pending scroll.
                        if (openedItems.isEmpty()) {
                            pendingScroll = false
                        } else {
                            val selected = selectedPositions.sorted()
                            if (selected.isNotEmpty()) {
                                pendingScroll = false
                                ViewStyleHelper.postWhenVisible(
                                    contentHolder,
                                    recyclerView,
                                    selected[0],
                                    false
                                )
                            } else if (!isEmptyState()) {
                                // If nothing is selected and the list is not in its empty state,
                                // the scroll is given up. In the empty state the flag stays set,
                                // so a later showParts can still scroll.
                                pendingScroll = false
                            }
                        }

                    }
                }
            }
        }
    }

    override fun onRefresh() {
        withViewOnUiThread {
            adapter?.notifyAllChanged()
        }
    }

    override fun attachPartsView() {
        withView<ChooserViewHolder> {
            adapter?.run {
                // Registered here and removed in onDestroyView, so the listener lives only as long
                // as the view.
                controller?.let { listeners.add(it) }
                val extraHorizontalMargins = resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
                // columnCount is 1 in inline mode, otherwise the subclass's getMaxColumns. It is
                // captured once here for both the span count and the width updater.
                val maxColumns = columnCount
                // The last argument is 1 outside inline mode and 0 in it. Header rows span all
                // columns, so each section header takes a full line.
                RecyclerSetup.createGrid(recyclerView(), this, if (!isInlineModeEnabled()) 1 else 0).run {
                    setSpanCount(maxColumns)
                    addFullSpanViewTypes(R.layout.item_part_chooser_header_light)
                    addSpacing(extraHorizontalMargins)
                    emptyView = this@withView.emptyView
                    setDataListener(this@ChooserItems_Base)
                    this@ChooserItems_Base.recyclerSetups.add(this)
                    apply()
                }
                // Same condition as isArrowVisible.
                if (isFullscreenEnabled.value && !isInlineModeEnabled()) {
                    val arrow = this@ChooserItems_Base.layoutInflater.inflate(
                        R.layout.fragment_part_chooser_content_scroll_arrow, marginContainer as ViewGroup, false
                    )
                    val lp = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // The arrow gets a 4 dp margin on every side, with the bottom raised by
                    // backButtonSize so it sits above the back button; it starts GONE.
                    val margins = DisplayUtils.dpToPx(context, 4)
                    lp.setMargins(margins, margins, margins, backButtonSize + margins)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END)
                    arrow.visibility = View.GONE
                    pendingRefresh = false
                    (marginContainer as ViewGroup).addView(arrow, lp)
                    activity?.let { activity ->
                        val size = DisplayUtils.screenSize(activity)
                        // This branch runs only outside inline mode, so the offset is size.y over
                        // 1.5: 1920 gives 1280.0, which is passed on as 1280.
                        val offset =
                            (if (isInlineModeEnabled()) size.x else size.y) / 1.5
                        arrow.setOnClickListener(
                            FragmentClickListener(
                                this@ChooserItems_Base,
                                offset.toInt(), 1
                            )
                        )
                    }
                    placeholderView = arrow
                    recyclerView().addOnLayoutChangeListener(
                        ChooserItemsLayoutListener(@Suppress("LeakingThis") this@ChooserItems_Base)
                    )
                    // The scroll listener calls updateScrollArrow on every scroll of the list.
                    recyclerView().addOnScrollListener(ChooserScrollListener(@Suppress("LeakingThis") this@ChooserItems_Base))
                }
                container = marginContainer as ViewGroup
                // Posted, so the load toggle runs after the current setup; onDestroyView runs the
                // matching ToggleLoadTask with false.
                recyclerView().post(ToggleLoadTask(this))
                // Arms the one-time auto-scroll for the next showParts.
                pendingScroll = true
                // Mini content sets compact, and the subclass hooks map to styling flags: headers
                // set roundMini, dividers set dimPhoto and footers set dimText. None of these
                // flags is switched off here.
                if (isMiniContentEnabled()) {
                    compact = true
                }
                if (hasSectionHeaders()) {
                    roundMini = true
                }
                if (hasSectionDividers()) {
                    dimPhoto = true
                }
                if (hasSectionFooters()) {
                    dimText = true
                }
                // Item width depends on the list's laid-out width, so the updater waits for layout
                // and runs through RunIfReadyAction with the content holder.
                if (isMiniContentEnabled()) {
                    contentHolder?.let { holder ->
                        with(ViewStyleHelper) { recyclerView().whenLaidOut(RunIfReadyAction(
                            holder,
                            ItemWidthUpdater(
                                this@withView,
                                extraHorizontalMargins,
                                maxColumns,
                                this@run
                            )
                        )) }
                    }
                }
            }
        }
    }

    override fun prepareItems(
        selections: List<PartChooserSelection>,
        categoryBySelection: Map<PartChooserSelection, PartChooserCategory>
    ): () -> Unit {
        // Without a view, a shared no-op is returned. Otherwise the returned action is the
        // PhotoStyleScheduler built from the flattened elements.
        return withViewOrDefault<ChooserViewHolder, () -> Unit>({ NoOpAction }) {
            val elements = ArrayList<ListItem<PartChooserItem, out ChooserItemData>>()
            // Springboard mode lists every category's items under that category's header; other
            // modes ignore the selection's categories.
            val flattenPlacement = navigationItem.displayMode == NavigationItem.DisplayMode.SPRINGBOARD_ITEMS
            adapter?.let { adapter ->
                for (selection in selections) {
                    if (flattenPlacement) {
                        // Springboard items keep their categories as section headers
                        for (category in selection.categories) {
                            val header = if (category.sectionHeader != null) {
                                adapter.HeaderDelegate(category.sectionHeader!!)
                            } else {
                                null
                            }
                            for (item in category.items) {
                                elements.add(adapter.createItem(item, header))
                            }
                        }
                        continue
                    }
                    // A non-empty categoryBySelection takes precedence, and selections missing
                    // from it add nothing. An empty map falls back to each selection's own items,
                    // all without headers.
                    val parts = if (categoryBySelection.isNotEmpty()) {
                        categoryBySelection[selection]?.items ?: emptyList()
                    } else {
                        selection.items
                    }
                    for (item in parts) {
                        elements.add(adapter.createItem(item, null))
                    }
                }
            }
            PhotoStyleScheduler(this@ChooserItems_Base, elements, categoryBySelection)
        }
    }

    override fun onPartsReset() {
        withViewOnUiThread {
            adapter?.run {
                // Re-arms the auto-scroll and empties the list, so the next showParts scrolls to
                // the new selection.
                pendingScroll = true
                postItems(emptyList())
            }
        }
    }

    /**
     * Runs on each scroll of the part list.
     */
    internal fun updateScrollArrow() {
        // The fade action runs only while a view exists.
        withView(ChooserScrollFadeAction(this))
    }

    /**
     * Shared empty action that prepareItems returns when there is no view.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() {

        }
    }

    abstract fun hasSectionHeaders(): Boolean

    abstract fun hasSectionFooters(): Boolean

    abstract fun hasSectionDividers(): Boolean

    fun isMiniContentEnabled(): Boolean = isMiniContent.value
    fun isInlineModeEnabled(): Boolean = isInlineMode.value
    abstract fun createPartChooserModel(model: Catalog): ScaleType

    private val columnCount: Int
        get() = if (isInlineModeEnabled()) 1 else getMaxColumns()
    abstract fun getMaxColumns(): Int

    /** The list is one line of items (inline mode), which scrolls horizontally. */
    val isSingleColumn: Boolean
        get() = isInlineModeEnabled()

    /** The scroll arrow is shown over the list (fullscreen, not inline). */
    val isArrowVisible: Boolean
        get() = isFullscreenEnabled.value && !isInlineModeEnabled()

    /** Room left under the last items for the scroll arrow and the back button below it. */
    val bottomMargin: Int
        get() = backButtonSize + 2 * DisplayUtils.dpToPx(requireContext(), 4)

    /** Runs [action] on the list's view, when there is one. */
    fun performAction(action: (ChooserViewHolder) -> Unit) = withView(action)

    companion object {
        // Static entry point for code that holds only the fragment.
        fun isSingleColumn(chooserItems: ChooserItems_Base): Boolean = chooserItems.isSingleColumn

        /** The list moved or was laid out again: the scroll arrow follows. */
        @JvmStatic
        fun notifyScrolled(chooserItems: ChooserItems_Base) = chooserItems.updateScrollArrow()
    }
}
