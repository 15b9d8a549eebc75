/*
 * Opens a multi-catalog datasheet for the furniture of a given configuration in the screen's right
 * toolbox container. It builds the datasheet from the configuration and wraps it in a
 * MultiCatalogFragment with the in-visualization navigation entry. The fragment is then added
 * through the screen's slide transaction.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.search.ui.BaseView
import app.visualization.ar.ArScreen as VisualizationFragment
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class MultiCatalogAdder : Function2<VisualizationFragment, FragmentManager, Unit> {
    private val configuration: Configuration

    constructor(configuration: Configuration) {
        this.configuration = configuration
    }

    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val navigationEntry = BaseView.NavigationEntry.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION
        val datasheet =
            CatalogItem.createDatasheet(this.configuration.furniture(), null)
        val fragment = MultiCatalogFragment.Companion.newInstance(navigationEntry, datasheet)
        // The fragment is added, not replaced, so any fragment already in the container stays.
        // commitNow runs synchronously, so the tag MultiCatalogFragmentTag can be found as soon as
        // this returns, which the dismisser and the remover rely on.
        screen.slideTransaction(manager, false)
            .add(R.id.visualization_toolbox_right_container, fragment, "MultiCatalogFragmentTag")
            .commitNow()
    }
}
