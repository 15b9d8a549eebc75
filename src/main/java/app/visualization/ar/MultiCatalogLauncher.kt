/*
 * Builds a multi-catalog fragment from up to three catalog items and adds it to the AR screen's
 * right toolbox container through the screen's slide transaction, committed at once with
 * commitNow.
 */
package app.visualization.ar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.data.row.DataLayerRegistry as CatalogData
import app.database.StorageHolder
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/** Callback that launches the multi-catalog fragment inside the AR visualization view. */
class MultiCatalogLauncher(val configuration: Configuration?): (ArScreen, FragmentManager) -> Unit {
    override fun invoke(
        screen: ArScreen,
        fm: FragmentManager
    ) {
        // With no configuration this item is null; otherwise it opens the configuration's
        // collection in its furniture's catalog, with a pair holding the furniture id and the
        // configuration, and the company found for that catalog.
        val configuratorItem: CatalogItem? = configuration?.let {
            val pair = CatalogItem.ConfigurationPair(it.furniture().id())
            pair.configuration = it
            val company = StorageHolder.companyCache.findCompanyByCatalog(it.furniture().catalog())
            CatalogItem(
                CatalogItem.DisplayMode.COLLECTION,
                it.furniture().catalog(),
                company,
                collection = it.collection(),
                configurationPair = pair
            )
        }

        // The enable_configurator_catalog_product_list flag selects the all-children item as the
        // start item; otherwise the home item for the screen's context is used.
        val initialItem: CatalogItem = if (screen.resources.getBoolean(R.bool.enable_configurator_catalog_product_list)) {
            CatalogItem.allChildrenOf()
        } else {
            CatalogItem.createForHome(screen.context)
        }
        CatalogData.catalogData
        val multicatalogFragment: Fragment = MultiCatalogFragment.newInstance(
            NavigationEntry.MULTI_CATALOG_IN_VISUALIZATION,
            initialItem,
            configuratorItem,
            if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
                // A bookmarks item on the primary catalog is built only when configurator
                // bookmarks are enabled; if that lookup returns null, the !! throws.
                val catalog = CatalogData.catalogData.findPrimaryCatalog(false)
                val company = StorageHolder.companyCache.findCompanyByCatalog(catalog!!)
                CatalogItem(CatalogItem.DisplayMode.BOOKMARKS, catalog, company)
            } else {
                null
            }
        )
        screen
            .slideTransaction(fm, false)
            .add(R.id.visualization_toolbox_right_container, multicatalogFragment, "MultiCatalogFragmentTag")
            .commitNow()
    }
}
