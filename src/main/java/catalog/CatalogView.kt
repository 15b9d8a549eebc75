/*
 * Defines a catalog screen built on the generic search form, with CatalogItem entries and
 * CatalogButton controls, that also receives furniture callbacks. Implementations expose a
 * navigator, a display mode, a selection handler and parametric search controls. CatalogViewData
 * holds the search panel state around a FurnitureSearch. DisplayMode decides which header buttons
 * appear by combining per-mode flags with boolean app resources.
 */
package catalog

import android.content.Context
import app.search.ui.SearchForm
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import listeners.FurnitureEventListener
import listeners.FurnitureListener
import photo.contracts.ParametricConfigurationContract

interface CatalogView :
    SearchForm<CatalogItem, CatalogView.CatalogButton>,
    FurnitureListener,
    FurnitureEventListener {
    val navigator: CatalogNavigator?

    val displayMode: DisplayMode

    val isSearchEnabled: Boolean

    val isSearching: Boolean

    val selectionHandler: ItemSelectionHandler

    val searchControls: ParametricConfigurationContract

    class CatalogViewData : SearchForm.SearchPanelState<CatalogItem, CatalogButton, FurnitureSearch>() {
        var showAll: Boolean = false

        /**
         * Returns a new FurnitureSearch on each call.
         */
        override fun createSearch(): FurnitureSearch = FurnitureSearch()
    }

    /**
     * The constructor flags are, in order, back, search and see-all. The last two are private and
     * are read only through the methods below, which add resource checks.
     */
    enum class DisplayMode(
        val displayBackButton: Boolean,
        private val displaySearchButton: Boolean,
        private val displaySeeAllButton: Boolean
    ) {
        DRAWER(true, true, true),
        FULLSCREEN(false, true, true),
        HOME(false, false, false),
        VISUALIZATION(true, true, true);

        /**
         * The mode's search flag must be true. The button then shows unless hide_search_in_catalog
         * is true, but search-results items still show it. For example, DRAWER with hiding on
         * shows it only on SEARCH_RESULTS items, and HOME never shows it.
         */
        fun displaySearchButton(context: Context, currentItem: CatalogItem): Boolean {
            val isSearchResults = currentItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS
            val show = !context.resources.getBoolean(R.bool.hide_search_in_catalog)
            return displaySearchButton && (show || isSearchResults)
        }

        /**
         * Both the mode flag and enable_category_see_all_button must be true, so HOME never shows
         * the button.
         */
        fun displaySeeAllButton(context: Context): Boolean =
            displaySeeAllButton && context.resources.getBoolean(R.bool.enable_category_see_all_button)
    }

    enum class CatalogButton {
        BACK,
        SEARCH,
        SEE_ALL
    }

    fun data(): CatalogViewData

    fun setCatalog(catalog: Catalog)

    fun showCategory(item: CatalogItem, category: Category)

    fun parametricInformation(): ParametricInformation?

    fun showItemPopup(item: CatalogItem)

    fun hideItemPopup(item: CatalogItem)

    companion object {
        const val defaultCount = 0
    }
}
