/*
 * Configures a themes chooser on ChooserItems_Base with the themes navigation entry and a fixed
 * layout: section footers, headers and dividers are all off, and mini content is never checked.
 * The column count and empty-state text are each read once and cached. The scale type comes from
 * the catalog's shades photo style.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.deeplink.getFragmentString
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.quadenix.core.model.objects.server.Catalog

class ChooserItemsThemes : ChooserItems_Base(ChooserNavigationThemes.navigationEntry) {
    private val emptyLabel: Lazy<String> = lazy { getFragmentString(R.string.no_shade) }
    /**
     * Read on the first getMaxColumns call and kept for this instance. Because of context!!, that
     * first call throws if the fragment has no context yet.
     */
    private val columnCount: Lazy<Int> = lazy { context!!.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns) }
    
    override fun getMaxColumns(): Int {
        return columnCount.value
    }
    
    public override fun hasSectionFooters(): Boolean {
        return false
    }
    
    public override fun hasSectionHeaders(): Boolean {
        return false
    }
    
    public override fun hasSectionDividers(): Boolean {
        return false
    }
    
    public override fun getEmptyText(): String {
        return emptyLabel.value
    }
    
    public override fun createPartChooserModel(catalog: Catalog): ScaleType {
        return catalog.shadesPhotoStyle()
    }
    
    companion object
}
