/*
 * Configures a shades chooser on ChooserItems_Base, built with the shades navigation entry. Mini
 * content switches the column resource and enables section footers. Headers follow a boolean
 * resource instead, and dividers are never shown. It also supplies a margin offset from a
 * dimension, a cached empty-state string and the catalog's shades photo style.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.deeplink.getFragmentString
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.core.model.objects.server.Catalog

class ChooserItemsShades : ChooserItems_Base(ChooserNavigationShades.navigationEntry) {
    private val emptyLabel: Lazy<String> = lazy { getFragmentString(R.string.no_shade) }
    
    override fun getMarginOffset(): Int {
        // getDimensionPixelOffset truncates the dimension to a whole pixel count.
        return resources.getDimensionPixelOffset(R.dimen.part_chooser_shade_margins)
    }
    
    override fun getMaxColumns(): Int {
        var id: Int = R.integer.part_chooser_shades_recyclers_columns
        if (isMiniContentEnabled()) {
            id = R.integer.part_chooser_mini_shades_recyclers_columns
        }
        return requireContext().resources.getInteger(id)
    }
    
    public override fun hasSectionFooters(): Boolean {
        return isMiniContentEnabled()
    }
    
    public override fun hasSectionHeaders(): Boolean {
        // Tied to the circular-photo resource flag rather than to mini content, so headers can
        // appear in both the mini and full layouts.
        return resources.getBoolean(R.bool.display_circular_shade_photos)
    }
    
    public override fun hasSectionDividers(): Boolean {
        return false
    }
    
    public override fun getEmptyText(): String {
        return emptyLabel.value
    }
    
    override fun createPartChooserModel(catalog: Catalog): ScaleType {
        return catalog.shadesPhotoStyle()
    }
    
    companion object
}
