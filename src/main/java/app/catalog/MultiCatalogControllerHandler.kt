/*
 * Reacts to a CatalogTabs controller by building a CatalogFragment for its current tab and passing
 * it to the fragment's child transaction through ChildFragmentTransactionAction. It then activates
 * only the button mapped to the current tab. Bookmarks always uses a fixed navigation entry.
 * Collection and catalog derive theirs from the multi-catalog fragment's targeted controller. Any
 * other tab yields null, which makes the transaction action remove the current child fragment
 * instead of replacing it.
 */
package app.catalog

import app.fragments.CatalogTabs
import catalog.CatalogTab
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment
import app.search.ui.BaseView.NavigationEntry.BOOKMARKS_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.CATALOG_DATASHEET_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.CATALOG_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.CATALOG_REPLACEMENT_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.COLLECTION_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.MULTI_CATALOG_IN_VISUALIZATION
import app.search.ui.BaseView.NavigationEntry.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION

/** Shows the catalog fragment of the controller's current tab and activates its button. */
internal class MultiCatalogControllerHandler(
    private val fragment: MultiCatalogFragment,
    private val animate: Boolean,
) : (MultiCatalogViewHolder, CatalogTabs) -> Unit {
    override fun invoke(
        viewHolder: MultiCatalogViewHolder,
        controller: CatalogTabs
    ) {
        // Each branch dereferences the controller's item for its tab with !!, so selecting a tab
        // whose item is null throws.
        val fr: CatalogFragment? = when (controller.currentTab) {
            CatalogTab.BOOKMARKS -> CatalogFragment.newInstance(
                0,
                targetController = BOOKMARKS_IN_VISUALIZATION,
                reloadState = true,
                itemsToDisplay = controller.bookmarksTabItem!!
            )
            CatalogTab.COLLECTION -> CatalogFragment.newInstance(
                0,
                targetController = when (fragment.targetedController) {
                    // Only the two multi-catalog entries map to a collection target; any other
                    // targeted controller throws IllegalArgumentException while the fragment is
                    // being built.
                    MULTI_CATALOG_IN_VISUALIZATION -> COLLECTION_IN_VISUALIZATION
                    MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION -> {
                        CATALOG_REPLACEMENT_IN_VISUALIZATION
                    }
                    else -> throw IllegalArgumentException(
                        "Unsupported controller ${fragment.targetedController}"
                    )
                },
                reloadState = false,
                itemsToDisplay = controller.collectionTabItem!!
            )
            CatalogTab.CATALOG -> {
                val mode = when (fragment.targetedController) {
                    MULTI_CATALOG_DATASHEET_IN_VISUALIZATION -> {
                        CATALOG_DATASHEET_IN_VISUALIZATION
                    }
                    else -> CATALOG_IN_VISUALIZATION
                }
                // False only on the first load when the reset-on-open resource is true. For
                // example, firstLoad true with the flag true gives false, and every later call
                // gives true.
                val headerVisible = !fragment.firstLoad ||
                    !viewHolder.resources.getBoolean(
                        R.bool.configurator_catalog_reset_catalog_tab_on_open
                    )
                // Cleared here, so only the first catalog-tab display can skip the state reload;
                // showing bookmarks or collection leaves it unchanged.
                fragment.firstLoad = false
                CatalogFragment.newInstance(
                    0,
                    targetController = mode,
                    reloadState = headerVisible,
                    itemsToDisplay = controller.catalogTabItem!!
                )
            }
            else -> null
        }
        fragment.childTransaction(
            ChildFragmentTransactionAction(animate, controller, fr, fragment, viewHolder)
        )
        // Every mapped button is updated, so the previously active tab's button is deactivated in
        // the same pass.
        viewHolder.buttonsByMode.forEach { (mode, button) ->
            button.isActivated = mode === controller.currentTab
        }
    }
}
