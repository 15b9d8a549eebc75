/*
 * Opens a multi-catalog panel for replacing the furniture of one configuration. The configuration
 * is wrapped in a ConfigurationPair, the company owning its catalog is looked up in the shared
 * company cache, and both go into a CatalogItem in COLLECTION_FOR_REPLACEMENT mode. The resulting
 * MultiCatalogFragment slides into the right toolbox container under "MultiCatalogFragmentTag",
 * the tag RemoveMultiCatalogFragment searches for.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.database.StorageHolder
import app.search.ui.BaseView.NavigationEntry
import app.visualization.ar.ArScreen as VisualizationFragment

class AddMultiCatalogReplacement(private val configuration: Configuration) : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val entry = NavigationEntry.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION
        // The pair is keyed by the furniture id and then given the configuration itself, so the
        // catalog item carries both.
        val configurationPair: CatalogItem.ConfigurationPair = CatalogItem.ConfigurationPair(configuration.furniture().id())
        configurationPair.configuration = configuration
        val companyTable = StorageHolder.companyCache
        val catalog = configuration.furniture().catalog()
        // The company comes from the global StorageHolder cache, matched by the furniture's
        // catalog; what happens when no company matches is up to that cache.
        val company = companyTable.findCompanyByCatalog(catalog)
        val collectionForReplacement = CatalogItem(
            CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT,
            configuration.furniture().catalog(),
            company,
            collection = configuration.collection(),

            configurationPair = configurationPair
        )

        // The false flag to slideTransaction is the same one the other right-container panels use,
        // and RemoveMultiCatalogFragment passes it too.
        MultiCatalogFragment
            .newInstance(
                entry,
                catalogItem = collectionForReplacement
            )
            .also { multiCatalog ->
                screen
                    .slideTransaction(manager, false)
                    .add(
                        R.id.visualization_toolbox_right_container,
                        multiCatalog,
                        "MultiCatalogFragmentTag"
                    )
                    .commitNow()
            }
    }
}
