package app.search.ui

import androidx.fragment.app.FragmentManager
import app.chooser.navigation.NavigationItem
import app.configurator2.AppController
import app.configurator3.PartChooser
import app.gallery.SearchItemAdapter
import app.navigation.stack.FragmentStack
import com.talrerel.quadenix.core.model.interfaces.Optionable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import listeners.PartChooserItemListener
import listeners.ResultListener
import java.io.Serializable
import java.math.BigDecimal

interface PartChooserView : SearchForm<NavigationItem, PartChooserView.PartChooserAction>, PartChooserItemListener,
    ResultListener, SearchItemAdapter.SearchListener {
    enum class PartChooserAction {
        BACK,
        SEARCH;
    }
    fun setSearchActive(active: Boolean)
    fun showChooser(containerId: Int, manager: FragmentManager, open: Boolean)
    fun reloadData()
    fun getBackgroundColor(): Int
    fun items(): List<PartChooserItem>
    fun releaseItems()
    fun currentPart(): PartChooser.PartLoadingInfo?
    fun loadChooserItem(toLoad: PartChooser.PartLoadingInfo)
    fun applyItems()
    fun data(): PartChooserState
    fun onChooserShown()
    fun resetShadeOpened()
    /**
     * targetId defaults to null. supportsReplacement has no default, so it must be passed by name
     * when targetId is left out.
     */
    fun getItemsFor(categoryId: Long?, restore: Boolean): List<PartChooser.ChooserSelection>
    fun setListener(listener: Any)
    fun refreshSelection()
    /** The shown prices changed: the lists show their items again. */
    fun refreshPrices()
    fun setBackgroundColor(color: Int)
    fun setGuidanceSection(section: String?)

    /** What the chooser view offers for the part loaded; all flags start false. */
    class ChooserViewConfiguration : Serializable {
        var searchDisplayed: Boolean = false
        var searchActive: Boolean = false
        var rotationActivable: Boolean = false
        var opacityActivable: Boolean = false

        /** The search panel can be shown for this part. */
        val visible: Boolean get() = searchDisplayed
        /** The search panel is open (switched on by the user). */
        val isOpen: Boolean get() = searchActive
        val isEnabled: Boolean get() = searchActive
    }

    /**
     * All flags start false.
     */
    class ChooserFlags : Serializable {
        var shadeFilterEnabled: Boolean = false
        var sorted: Boolean = false
        var multiSelection: Boolean = false
        var compact: Boolean = false
    }

    /**
     * Splits the targets once, at construction. Later changes to the passed list do not update the
     * split lists.
     */
    class ChooserTargets(configurableTargets: List<ConfigurableTarget>) : Serializable {
        val targets: List<ConfigurableTarget> = configurableTargets
        val selfReplacement: ConfigurableTarget?
        val shadeTargets: ArrayList<ConfigurableTarget>
        val otherTargets: ArrayList<ConfigurableTarget>

        init {
            // Only the first self-replacement target is kept here. Any others stay in targets but
            // in neither split list.
            this.selfReplacement = configurableTargets.firstOrNull { it.isSelfReplacement }
            // Each other target lands in exactly one list. For example, [self, shade, plain] gives
            // selfReplacement=self, shadeTargets=[shade] and otherTargets=[plain].
            this.shadeTargets = targets.filterTo(ArrayList()) { !it.isSelfReplacement && it.isForShades }
            this.otherTargets = targets.filterTo(ArrayList()) { !it.isSelfReplacement && !it.isForShades }
        }
    }

    class PartChooserState : SearchForm.SearchPanelState<NavigationItem, PartChooserAction, Search<*>>() {
        var autoApply: Boolean = false
        var hideSearch: Boolean = false
        var searchQuery: String? = null
        var categoryLabel: String? = null
        var shadeLabel: String? = null
        var filtersVisible: Boolean = false
        var multiSelect: Boolean = false
        var targets: ChooserTargets? = null
        var chooserConfiguration: PartChooser.ChooserConfiguration? = null
        var loadingInfo: PartChooser.PartLoadingInfo? = null
        var configuration: Configuration? = null
        var price: BigDecimal? = null
        var surfaceToFill: BigDecimal? = null
        var title: String? = null
        var guidance: String? = null
        var guidanceSection: String? = null
        /** The chooser has been shown since its part was loaded. */
        var shown: Boolean = false
        /** The chooser is shown inside the chooser container, not on its own. */
        var embedded: Boolean = false
        /** The selection shown above the lists, null when none is shown. */
        var topSelection: String? = null
        /** The items must be loaded again before they are shown. */
        var needsReload: Boolean = false
        /** A new part was loaded: the navigation goes back to its start. */
        var resetPending: Boolean = false
        val viewConfiguration: ChooserViewConfiguration = ChooserViewConfiguration()
        val selectionsByCategory: LinkedHashMap<Long, List<PartChooser.ChooserSelection>> = LinkedHashMap()
        val itemsToRelease: MutableList<PartChooserItem> = ArrayList()
        /**
         * flags is a val: the object is fixed, but its fields can change.
         */
        val flags: ChooserFlags = ChooserFlags()
        var options: Collection<Optionable> = emptyList()
        var selections: MutableList<PartChooser.ChooserSelection> = ArrayList()
        var cache: LinkedHashMap<Any?,Any?> = LinkedHashMap()
        var searchItems: List<SearchItem> = ArrayList()
        /** Until the first items are shown, their display waits for the opening animation. */
        var isFirstLoad: Boolean = true
        /** While locked, panel refreshes leave the chooser as it is. */
        var isLocked: Boolean = false
        /** The selections changed since the navigation last followed them. */
        var isDirty: Boolean = false

        /** The navigation stack of the chooser (the panel's items). */
        val navigationStack: FragmentStack<NavigationItem>? get() = items
        /** The search flags of the view configuration. */
        val searchState: ChooserViewConfiguration get() = viewConfiguration

        class DefaultSearch : Search<Field<*>>()

        /**
         * Each call returns a new DefaultSearch.
         */
        override fun createSearch() :Search<*> {
            return DefaultSearch()
        }

        /**
         * Only empties cache; the query, labels, selections and flags are kept.
         */
        fun clearFilters() {
            cache.clear()
        }

        /** The search is switched on by the user. */
        fun isSearchEnabled(): Boolean = viewConfiguration.searchActive

        /**
         * Returns null while loadingInfo is unset. Otherwise the search comes from the shared
         * AppController data.
         */
        fun getShadeSearch(): ShadeSearch? {
            return if (loadingInfo != null) {
                AppController.instance!!.data()
                    .getShadeSearch(loadingInfo!!)
            } else null
        }

        /**
         * True only when the flag is on and a shade search exists and is active. A null search
         * counts as inactive.
         */
        fun isShadeFilterActive(): Boolean {
            return flags.shadeFilterEnabled && getShadeSearch()?.isActive == true
        }
    }
}
