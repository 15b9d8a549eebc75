/*
 * Shows a part chooser's navigation panel and its search list as an abstract fragment, bound to a
 * PartChooserView controller that is created in onAttach from controllerKey and released in
 * onDetach. The lifecycle order matters: onAttach creates the controller and shows the chooser,
 * onCreate builds the SearchItemAdapter from that controller, and onCreateView lays out the search
 * recycler. onChooserUpdated is the main path. It turns the controller's search items into adapter
 * rows, then decides which NavigationItem or path of items the controller's navigation stack
 * should display. Subclasses supply the container id, the root item id, the springboard flag and,
 * optionally, a manage-content item.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import app.gallery.SearchItemAdapter
import app.deeplink.AnimationMode
import app.deeplink.SlideDirection as ItemTransition
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import chooser.navigation.callbacks.SearchButtonsBinder
import chooser.navigation.callbacks.SearchPanelToggle
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultiple
import app.search.ui.BaseView as Controller
import app.search.ui.ItemListView
import app.search.ui.PartChooserView
import app.search.ui.TextInputView
import ui.widgets.ResourceAwareViewHolder
import java.util.Objects
import app.configurator3.PartChooser as ChooserTree
import app.chooser.navigation.NavigationItem
import app.adapter.RecyclerSetup
import app.list.ListItem
import sections.ExpandableItem
import ui.adapter.ChooserItemData
import ui.adapter.ToggleLoadTask
import app.chooser.listeners.ChooserViewUpdater

abstract class ChooserNavigation_Base(
    private val controllerKey: Controller.NavigationEntry,
) : BaseFragment<ChooserNavigation_Base.NavigationHolder>(),
    TextInputView,
    ItemListView<NavigationItem> {
    /**
     * Used twice: as the id given to the navigation container view in NavigationHolder.onCreate,
     * and as the container id passed to showChooser in onAttach.
     */
    @IdRes
    abstract fun getContainerId(): Int

    /**
     * When this returns false, onChooserUpdated skips search rows and selection matching and
     * displays only createManageContentItem.
     */
    open fun isManageContentEnabled(): Boolean = true

    /**
     * onChooserUpdated calls this only when isManageContentEnabled returns false, so a subclass
     * returning false must override it or this throws.
     */
    open fun createManageContentItem(): NavigationItem =
        throw NotImplementedError("Manage content is set to ${isManageContentEnabled()}. If true, this must be overriden")

    /**
     * Non-null only between onAttach and onDetach; isInUse reports this.
     */
    private var controller: PartChooserView? = null
    private var adapter: SearchItemAdapter? = null

    /**
     * Requires the fragment to be attached; when controller is null, the !! throws
     * NullPointerException.
     */
    fun data(): PartChooserView.PartChooserState = controller!!.data()

    /** The chooser controller while attached, null otherwise. */
    fun getController(): PartChooserView? = controller

    override fun createViewHolder(root: View): NavigationHolder = NavigationHolder(root)

    /**
     * Selection and price refreshes run only while attached and while the chooser state is not
     * locked; each runs only when its panel is among the refreshables.
     */
    final override fun setOptions(vararg refreshables: ConfiguratorPanel) {
        super.setOptions(*refreshables)
        val chooserController = controller
        if (chooserController != null && !data().isLocked) {
            if (BaseActivity.shouldRefresh(ConfiguratorPanel.PART_CHOOSER_SELECTION, true, *refreshables)) {
                chooserController.refreshSelection()
            }
            if (BaseActivity.shouldRefresh(ConfiguratorPanel.PRICE_CONFIGURABLE, refreshables = *refreshables)) {
                chooserController.refreshPrices()
            }
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getInstance().addListener(this)
        // The adapter returned for controllerKey is cast to PartChooserView; any other type throws
        // ClassCastException.
        val chooserController = messageDisplay!!.createAdapter(controllerKey) as PartChooserView
        controller = chooserController
        chooserController.showChooser(
            getContainerId(),
            childFragmentManager,
            firstAttach,
        )
        // firstAttach is a field of the fragment instance, so it stays false across later detach
        // and attach cycles.
        firstAttach = false

        controller!!.onValueUpdated(this)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Depends on onAttach having run first to set controller, which the fragment lifecycle
        // guarantees.
        adapter = SearchItemAdapter(this, controller!!)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        controller!!.resetShadeOpened()
        val result: View = inflater.inflate(R.layout.fragment_part_chooser_navigation, container, false)
        attachContent(result, savedInstanceState)
        withView {
            // The grid starts with one span; the three layouts below always take a full row, even
            // when the span count becomes 2.
            val recyclerSetup = RecyclerSetup.Factory.createGrid(searchRecycler, adapter!!, 1)
            recyclerSetup.addFullSpanViewTypes(
                R.layout.item_search_multichoice,
                R.layout.item_search_separator,
                R.layout.item_search_string,
            )
            // With a bottom menu, ordinary rows sit two per row, while separators, multi-choice
            // and string rows still span the width.
            recyclerSetup.setSpanCount(if (menuBottomUi) 2 else 1)
            recyclerSetups.add(recyclerSetup)
            recyclerSetup.apply()
            // Re-applies the adapter's container, then schedules the loading toggle
            val searchAdapter = adapter!!
            val adapterContainer = searchAdapter.container
            // Fails fast with NullPointerException if the adapter has no listener before its
            // container is reassigned and the load toggle is posted.
            Objects.requireNonNull(searchAdapter.listener)
            searchAdapter.container = adapterContainer
            searchAdapter.updateHandler.post(ToggleLoadTask(searchAdapter))
            // Runs after layout, so the navigation buttons are bound and the controller is told
            // the chooser is shown once views have sizes.
            postToView {
                postNavigationFlag(true)
                controller!!.onChooserShown()
            }
        }
        return result
    }

    final override fun onDetach() {
        AppController.getInstance().removeListener(this)
        // The controller is notified before the reference is cleared; after this, isInUse returns
        // false and data() throws.
        controller?.onFieldChanged(this)
        controller = null
        super.onDetach()
    }

    override fun onItemDisplayed(
        newItem: NavigationItem,
        transition: ItemTransition?,
    ) {
        // Ignored unless the parent is a Chooser_Container and the controller is still attached.
        val chooserContainer = parentFragment as? Chooser_Container
        if (chooserContainer != null) {
            val chooserController = controller
            if (chooserController != null) {
                chooserContainer.withView(ChooserViewUpdater(chooserContainer, this, chooserController, newItem))
            }
        }
    }

    abstract fun getRootItemId(): Long

    abstract fun hasSpringboard(): Boolean

    /**
     * Without a view, this returns hasPendingChanges(), which is always false. With a view, an
     * open search is closed and the press is consumed; otherwise the navigation stack goes back,
     * and the result is false when there is no stack.
     */
    final override fun onBackPressed(): Boolean = withViewOr(
        { hasPendingChanges() },
    ) {
        if (data().searchState.isOpen) {
            postRefreshWithFlags(
                false,
                false,
            )
            true
        } else {
            data().navigationStack?.goBack() ?: false
        }
    } as Boolean

    final override fun onChooserUpdated() {
        withViewOnUiThread {
            if (isManageContentEnabled()) {
                postNavigationFlag(false)
                // Search rows are rebuilt only when search is enabled, and are posted only when a
                // shade search exists.
                if (data().searchState.isEnabled) {
                    val roots: ArrayList<ListItem<SearchItem, out ChooserItemData>> = ArrayList()
                    for (searchItem in data().searchItems) {
                        val searchAdapter = adapter!!
                        // A multiple item becomes a MultipleChoiceItem with one delegate child per
                        // sub-item; its children list is created lazily. Any other item becomes a
                        // delegate with no parent.
                        val root: ListItem<SearchItem, out ChooserItemData> = if (searchItem.type() == SearchItem.SearchItemType.MULTIPLE) {
                            val multipleChoiceItem = SearchItemAdapter.MultipleChoiceItem(searchItem)
                            for (subItem in (searchItem as SearchItemMultiple).subItems()) {
                                val searchItemDelegate = searchAdapter.SearchItemDelegate(subItem, multipleChoiceItem)
                                if (multipleChoiceItem.children == null) {
                                    multipleChoiceItem.children = ArrayList()
                                }
                                multipleChoiceItem.children!!.add(searchItemDelegate)
                            }
                            multipleChoiceItem
                        } else {
                            searchAdapter.SearchItemDelegate(searchItem, null)
                        }
                        roots.add(root)
                    }
                    val search = data().getShadeSearch()
                    if (search != null) {
                        val searchAdapter = adapter!!
                        searchAdapter.shadeSearch = search
                        searchAdapter.postItems(roots)
                    }
                }

                // A springboard subclass starts from a springboard item, so the selection-based
                // fallback below is skipped unless the current item matches the root.
                var navigationItem: NavigationItem? =
                    if (hasSpringboard()) NavigationItem(NavigationItem.DisplayMode.SPRINGBOARD_ITEMS) else null
                val currentItem = data().navigationStack?.currentItem
                var find_item = false
                if (currentItem != null) {
                    val sectionId = currentItem.sectionId
                    // The current item is kept only if its section is this chooser's root and its
                    // category still resolves against the current data.
                    if (sectionId != null && sectionId.toLong() == getRootItemId()) {
                        val category = currentItem.findCategory(data())
                        if (category != null) {
                            navigationItem = NavigationItem(sectionId.toLong(), category)
                            find_item = true
                        }
                    }
                }

                var navigationItems: List<NavigationItem>? = null
                if (navigationItem == null) {
                    val chooserSelection = data().selections
                    // With no selections at all, the plain items view is shown.
                    if (chooserSelection.size == 0) {
                        navigationItem = NavigationItem(NavigationItem.DisplayMode.ITEMS)
                    } else {
                        var hasSection = false
                        for ((index, selection) in chooserSelection.withIndex()) {
                            // Selections without a section are skipped. Every matching selection
                            // overwrites navigationItem and navigationItems, so the last match in
                            // the list wins.
                            val section = selection.section ?: continue
                            if (section.id == getRootItemId()) {
                                AppController.getInstance().getSelectionTracker().track(selection)
                                val selectedCategory = selection.selectedCategory
                                if (selectedCategory != null) {
                                    // Categories from the root down to the selected one
                                    val arrayList = ArrayList<ChooserTree.ChooserCategory>()
                                    // Walks from the root toward the selected category through the
                                    // first subcategory whose findCategory returns the selected
                                    // id. For example, root R with children A and B, and A1
                                    // selected under A, gives [R, A, A1]. If no child matches, the
                                    // walk stops with a partial path.
                                    var chooserCategory: ChooserTree.ChooserCategory? = selection.rootCategory
                                    while (chooserCategory != null) {
                                        arrayList.add(chooserCategory)
                                        chooserCategory = if (chooserCategory.id != selectedCategory.id) {
                                            chooserCategory.subCategories.firstOrNull { it.findCategory(selectedCategory.id) != null }
                                        } else {
                                            null
                                        }
                                    }
                                    navigationItems = arrayList.map {
                                        // Each item uses the selection's position in the list as
                                        // its id, not the section id.
                                        NavigationItem(index.toLong(), it)
                                    }
                                }
                                navigationItem =
                                    NavigationItem(index.toLong(), selection.rootCategory)
                            }
                            // Set for any selection that has a section, even when its id does not
                            // match the root.
                            hasSection = true
                        }
                        if (hasSection) {
                            if (navigationItem == null) {
                                // Sections exist but none matched the root id, so the items view
                                // is shown with id -1.
                                navigationItem = NavigationItem(NavigationItem.DisplayMode.ITEMS, -1L)
                            }
                        } else if (navigationItem == null) {
                            navigationItem = NavigationItem(NavigationItem.DisplayMode.ITEMS)
                        }
                    }
                }

                // The dirty flag is cleared before any display call.
                data().isDirty = false
                // A full category path takes precedence and replaces the stack without animation.
                if (navigationItems != null) {
                    data().navigationStack?.displayItems(navigationItems, AnimationMode.INSTANT, true)
                } else if (find_item) {
                    // A still-valid current item is redisplayed only if it differs from what the
                    // stack shows.
                    if (data().navigationStack?.currentItem != navigationItem) {
                        data().navigationStack?.displayItem(navigationItem!!)
                    }
                } else {
                    val fragment_stack = data().navigationStack
                    val isTopStackBase = fragment_stack?.hierarchy?.size == 1
                    // Skips an animated redisplay when the stack has a single level already
                    // showing the target. A null hierarchy counts as not a single level.
                    if (isTopStackBase && data().navigationStack?.currentItem == navigationItem) {
                        return@withViewOnUiThread
                    }
                    data().navigationStack?.displayItems(listOf(navigationItem!!), AnimationMode.ANIMATE, true)
                }
            } else {
                data().navigationStack?.displayItems(listOf(createManageContentItem()), AnimationMode.ANIMATE, true)
            }
        }
    }

    final override fun setApplyButtonText(text: String) {
        withView { searchApplyBtn.text = text }
    }

    final override fun handlesSearchInput(): Boolean = false

    /** In use while attached to its chooser controller. */
    final override fun isInUse(): Boolean = controller != null

    /** Leaving the first item needs nothing here: the chooser redraws through onChooserUpdated. */
    final override fun onHomeLeft() {}

    final override fun onSearchCleared() {}

    /**
     * Always false; used as onBackPressed's result when no view exists.
     */
    private fun hasPendingChanges(): Boolean = false

    /**
     * onBackPressed passes false for both flags when closing an open search.
     */
    fun postRefreshWithFlags(
        animate: Boolean,
        @Suppress("SameParameterValue") expanded: Boolean,
    ) {
        withView(SearchPanelToggle(animate, this, expanded))
    }

    /**
     * Called with true when the view is first laid out, and with false on each chooser update.
     */
    private fun postNavigationFlag(animate: Boolean) {
        withView(SearchButtonsBinder(this, animate))
    }

    /**
     * Defers the binder until after the view's layout pass.
     */
    private fun postToView(binder: NavigationHolder.() -> Unit) {
        withViewAfterLayout(binder)
    }

    /**
     * True only until the first onAttach has passed it to showChooser.
     */
    private var firstAttach = true

    companion object {
        /** The adapter of [navigation]'s search list, null before onCreate. */
        @JvmStatic
        fun getAdapter(navigation: ChooserNavigation_Base): SearchItemAdapter? = navigation.adapter
    }

    /**
     * Its lateinit views are set in onCreate; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    inner class NavigationHolder(root: View) : ResourceAwareViewHolder(root) {
        lateinit var searchContainer: View
        lateinit var searchRecycler: RecyclerView
        lateinit var searchApplyBtn: TextView
        lateinit var searchResetBtn: View
        lateinit var navigationContainer: View

        override fun onCreate(savedInstanceState: Bundle?) {
            searchContainer = findView(R.id.fragment_part_chooser_search)
            searchRecycler = findView(R.id.fragment_part_chooser_search_recycler) as RecyclerView
            searchApplyBtn = findView(R.id.fragment_part_chooser_search_apply) as TextView
            searchResetBtn = findView(R.id.fragment_part_chooser_search_reset)
            navigationContainer = findView(R.id.fragment_part_chooser_navigation_container)
            // Renames the container so that the id passed to showChooser in onAttach refers to
            // this view.
            navigationContainer.id = getContainerId()
        }

        /**
         * Fades the navigation container in or out, with the timing taken from animationMode.
         */
        fun animateNavigation(
            show: Boolean,
            animationMode: AnimationMode,
        ) {
            ViewAnimator
                .create(
                    navigationContainer,
                    if (show) {
                        Transition2.ALPHA_IN
                    } else {
                        Transition2.ALPHA_OUT
                    },
                ).apply {
                    timing = animationMode
                }.start()
        }
    }
}
