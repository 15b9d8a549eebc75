/*
 * Configures an accessories chooser by overriding hooks of ChooserItems_Base, which is built with
 * the accessories navigation entry. One flag, whether mini content is enabled, picks the column
 * resource and also turns section footers and dividers on together, while headers stay off. The
 * empty-state text is resolved once and cached, and the photo scale type comes from the catalog.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.deeplink.getFragmentString
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.core.model.objects.server.Catalog

class ChooserItemsAccessories : ChooserItems_Base(ChooserNavigationAccessories.navigationEntry) {
    
    /**
     * Resolved on the first read of value, then reused by every later getEmptyText call.
     */
    private val emptyLabel: Lazy<String> = lazy { getFragmentString(R.string.no_accessory) }
    
    override fun getMaxColumns(): Int {
        // The resource is looked up on each call, so the count follows the current mini-content
        // state; requireContext throws if the fragment has no context.
        var id: Int = R.integer.part_chooser_accessories_recyclers_columns
        if (isMiniContentEnabled()) {
            id = R.integer.part_chooser_mini_accessories_recyclers_columns
        }
        return requireContext().resources.getInteger(id)
    }
    
    public override fun hasSectionFooters(): Boolean {
        return isMiniContentEnabled()
    }
    
    public override fun hasSectionHeaders(): Boolean {
        return false
    }
    
    public override fun hasSectionDividers(): Boolean {
        return isMiniContentEnabled()
    }
    
    public override fun getEmptyText(): String {
        return emptyLabel.value
    }
    
    public override fun createPartChooserModel(catalog: Catalog): ScaleType {
        return catalog.accessoriesPhotoStyle()
    }
    
    companion object
}
