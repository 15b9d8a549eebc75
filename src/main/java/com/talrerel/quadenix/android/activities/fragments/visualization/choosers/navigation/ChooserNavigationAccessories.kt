/*
 * Sets up the shared chooser navigation for accessories: it sits in the part chooser's navigation
 * container, roots its tree at a section id from the arguments, and has no springboard.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.search.ui.BaseView
import com.talrerel.quadenix.android.acova.R

/** The accessories of one configuration, whose section Chooser_Container passes as "TargetedSection". */
class ChooserNavigationAccessories : ChooserNavigation_Base(navigationEntry) {

    override fun getContainerId(): Int = R.id.fragment_part_chooser_navigation_container

    /**
     * requireArguments() throws if no arguments were set, and a missing key reads as 0.
     */
    override fun getRootItemId(): Long = requireArguments().getLong("TargetedSection")

    override fun hasSpringboard(): Boolean = false

    companion object {
        val navigationEntry = BaseView.NavigationEntry.CHOOSER_ACCESSORIES
    }
}
