package com.talrerel.quadenix.android.activities.fragments.catalog

import catalog.CatalogTab
import app.fragments.CatalogTabs

/**
 * This class is responsible for displaying the given [CatalogTab]
 */
class ControllerBinding(
    private val controller: CatalogTab
) : (CatalogTabs) -> Unit {
    override fun invoke(t: CatalogTabs) {
        // Always selects the tab captured at construction.
        t.currentTab = controller
    }
}
