/*
 * Keeps the list of available catalog tabs and the current tab, and notifies the listeners held in
 * listenerSet. Setting catalogTabItem, collectionTabItem or bookmarksTabItem to a non-null value
 * adds its tab, setting it to null removes it, and the first non-null item becomes the current tab
 * when none is set. Each change of currentTab picks a slide direction and clears the listeners'
 * tabs. bind reads the bottom-display resource, derives the other display flags from it and
 * re-adds the tabs of items already assigned.
 */
package app.fragments

import catalog.CatalogNavigator
import catalog.CatalogTab
import catalog.TabsChangeListener
import app.search.ui.BaseView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * Manages [CatalogTab]s logic.
 *
 * Only available [CatalogTab]s are kept,
 * ie. [CatalogTab]s which are linked to an assigned [CatalogItem].
 */
class CatalogTabs(entry: BaseView.NavigationEntry) : BaseFragmentController(entry), CatalogNavigator {

    val listenerSet: TabSet = TabSet()
    val selectedTabs: MutableList<CatalogTab> = ArrayList()

    /**
     * The catalog title, forwarded to the listeners.
     */
    var title: String? = null
        private set

    var bottomDisplay = false
    var leftDisplay = false
    var rightDisplay = false

    /**
     * The [Comparator] keeping [selectedTabs] in display order.
     */
    private val tabComparator: Comparator<CatalogTab> =
        Comparator { o1: CatalogTab, o2: CatalogTab -> o1.ordinal.compareTo(o2.ordinal) }

    /**
     * Starts as the right slide pair and is replaced by the currentTab observer on every real tab
     * change.
     */
    internal var transitionAnimations: kotlin.Pair<Int, Int> =
        kotlin.Pair(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast)

    /**
     * The current tab which should be displayed by this [CatalogTabs].
     * Default is set on first setters invocation.
     */
    var currentTab: CatalogTab? by kotlin.properties.Delegates.observable(
        null
    ) { _, oldTab: CatalogTab?, newTab: CatalogTab? ->
        if (newTab != oldTab) {
            // A null tab counts as ordinal 0, so moving from ordinal 0 to ordinal 2 picks the left
            // slide pair, while moving back from 2 to 0 picks the right pair.
            setTransitionAnimations(if ((newTab?.ordinal ?: 0) > (oldTab?.ordinal ?: 0)) kotlin.Pair(
                R.anim.slide_in_left_fast,
                R.anim.slide_out_left_fast
            ) else kotlin.Pair(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast))
            // Runs only when the value really changes, so assigning the same tab again leaves
            // listeners untouched.
            listenerSet.elements.forEach { it.onTabsCleared() }
        }
    }

    internal var catalogTabItem: CatalogItem? by kotlin.properties.Delegates.observable(
        null
    ) { property, oldValue, newValue ->
        val itemTab = CatalogTab.CATALOG
        // The collection and bookmarks observers below use this same add, remove and
        // default-current pattern, each for its own tab.
        val contains: Boolean = selectedTabs.contains(itemTab)
        if (newValue == null && contains) {
            removeTab(itemTab)
        } else if (newValue != null && !contains) {
            addTab(itemTab)
        }
        // currentTab is only filled when empty, so a later item never takes over an existing
        // selection.
        if (currentTab == null && newValue != null) {
            currentTab = itemTab
        }
    }
    internal var collectionTabItem: CatalogItem? by kotlin.properties.Delegates.observable(
        null
    ) { property, oldValue, newValue ->
        val catalogTab = CatalogTab.COLLECTION
        val contains: Boolean = selectedTabs.contains(catalogTab)
        if (newValue == null && contains) {
            removeTab(catalogTab)
        } else if (newValue != null && !contains) {
            addTab(catalogTab)
        }
        if (currentTab == null && newValue != null) {
            currentTab = catalogTab
        }
    }
    internal var bookmarksTabItem: CatalogItem? by kotlin.properties.Delegates.observable(
        null
    ) { property, oldValue, newValue ->
        val tab = CatalogTab.BOOKMARKS
        val contains: Boolean = selectedTabs.contains(tab)
        if (newValue == null && contains) {
            removeTab(tab)
        } else if (newValue != null && !contains) {
            addTab(tab)
        }
        if (currentTab == null && newValue != null) {
            currentTab = tab
        }
    }


    override fun isLoading(): Boolean = bottomDisplay

    override fun isEmpty(): Boolean = rightDisplay

    override fun isReady(): Boolean = leftDisplay

    override fun setTitle(title: String?) {
        this.title = title
        for (listener in listenerSet.elements) {
            // The flag is true when leftDisplay and rightDisplay are both set, or when
            // bottomDisplay is set; with bottomDisplay false and isBottomUiEnabled true, bind
            // makes both side flags true, so listeners receive true.
            listener.onTabChanged(this.title, !(!leftDisplay || !rightDisplay) || bottomDisplay)
        }
    }



    /**
     * Adds an [CatalogTab] to the [selectedTabs].
     * @param catalogTab The [CatalogTab] to add.
     */
    private fun addTab(catalogTab: CatalogTab) {
        if (!selectedTabs.contains(catalogTab)) {
            selectedTabs.add(catalogTab)
            // Sorting after each insert keeps selectedTabs in ordinal order, which is what makes
            // firstOrNull in removeTab return the lowest-ordinal tab.
            selectedTabs.sortWith(tabComparator)
            listenerSet.elements.forEach { it.availableTabsChange(addedTab = catalogTab) }
        }
    }

    /**
     * If bottomDisplay is true, leftDisplay becomes false and rightDisplay true; otherwise both
     * follow isBottomUiEnabled.
     */
    override fun bind(activity: BaseActivity) {
        this.activity = activity
        bottomDisplay = activity.getResources().getBoolean(R.bool.configurator_catalog_bottom_display)
        leftDisplay = isBottomUiEnabled && !bottomDisplay
        rightDisplay = isBottomUiEnabled || bottomDisplay

        // Items may be assigned before bind; addTab skips tabs already present, so these calls add
        // no duplicates, and the sort makes the call order irrelevant.
        if (catalogTabItem != null) {
            addTab(CatalogTab.CATALOG)
        }

        if (bookmarksTabItem != null) {
            addTab(CatalogTab.BOOKMARKS)
        }
        if (collectionTabItem != null) {
            addTab(CatalogTab.COLLECTION)
        }
    }

    /**
     * Removes a [CatalogTab] from the [selectedTabs].
     * @param catalogTab The [CatalogTab] to remove.
     */
    private fun removeTab(catalogTab: CatalogTab) {
        if (selectedTabs.remove(catalogTab)) {
            if (currentTab == catalogTab) {
                // Falls back to the remaining tab with the lowest ordinal, or null when none is
                // left; the observer then fires onTabsCleared before listeners hear of the
                // removal.
                currentTab = selectedTabs.firstOrNull() as CatalogTab?
            }
            listenerSet.elements.forEach {  it.availableTabsChange(null, catalogTab) }
        }
    }



    /**
     * Stores the animations used for the next tab transition.
     * @param transitionAnimations New transition animations values.
     */
    private fun setTransitionAnimations(transitionAnimations: kotlin.Pair<Int, Int>) {
        this.transitionAnimations = transitionAnimations
    }


    /**
     * Backed by a LinkedHashSet, so a listener registered twice is stored only once and listeners
     * are called in registration order.
     */
    class TabSet {
        /**
         * Listeners on [TabsChangeListener.onTabChanged] and [TabsChangeListener.onTabsCleared].
         */
        val elements = LinkedHashSet<@JvmSuppressWildcards TabsChangeListener>()
    }
}
