/*
 * Shade version of the category chooser. It passes the shades navigation entry to the base,
 * supplies a "no shade" empty-state label, and builds its categories with the configurator's
 * buildCategories.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories

import app.configurator2.AppController
import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooser.ChooserSelection
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import app.deeplink.getFragmentString

class ChooserCategoryShades
    : ChooserCategories_Base(ChooserNavigationShades.navigationEntry) {

    // The string is resolved on first read and then cached for later calls.
    private val noShadeLabel by lazy { getFragmentString(R.string.no_shade) }

    override fun getEmptyText(): String = noShadeLabel

    // The same inputs go to buildCategories, where the accessories chooser uses flattenCategories.
    public override fun loadSections(
        selectedItems: List<PartChooserItem>,
        rootSelection: ChooserSelection?
    ): List<ChooserCategory> =
        AppController.get().configurator().getChooserSections().buildCategories(selectedItems, rootSelection)

    companion object
}
