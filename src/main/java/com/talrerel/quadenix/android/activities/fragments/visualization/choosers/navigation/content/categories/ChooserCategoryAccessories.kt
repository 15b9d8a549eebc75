/*
 * Accessory version of the category chooser. It passes the accessories navigation entry to the
 * base, supplies a "no accessory" empty-state label, and builds its categories by flattening the
 * configurator's chooser sections.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories

import app.configurator2.AppController
import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooser.ChooserSelection
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import app.deeplink.getFragmentString

class ChooserCategoryAccessories
    : ChooserCategories_Base(ChooserNavigationAccessories.navigationEntry) {

    // The label is looked up once, on first use, and then reused.
    private val noAccessoryLabel by lazy { getFragmentString(R.string.no_accessory) }

    override fun getEmptyText(): String = noAccessoryLabel

    // This differs from the shades chooser only in calling flattenCategories rather than
    // buildCategories.
    public override fun loadSections(
        selectedItems: List<PartChooserItem>,
        rootSelection: ChooserSelection?
    ): List<ChooserCategory> =
        AppController.get().configurator().getChooserSections().flattenCategories(selectedItems, rootSelection)

    companion object
}
