package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.search.ui.BaseView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * The shades of one configuration, whose section Chooser_Container passes as "TargetedSection";
 * they open on a springboard when the configuration enables it.
 */
class ChooserNavigationShades : ChooserNavigation_Base(navigationEntry) {

    override fun getContainerId(): Int = R.id.fragment_part_chooser_navigation_container

    override fun getRootItemId(): Long = requireArguments().getLong("TargetedSection")

    override fun hasSpringboard(): Boolean = ModelConfiguration.isShadeSpringboardEnabled

    companion object {
        val navigationEntry = BaseView.NavigationEntry.CHOOSER_SHADES
    }
}
