package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.chooser.navigation.NavigationItem
import app.configurator.menu.ConfigurableTargetItem
import app.search.ui.BaseView
import com.talrerel.quadenix.android.acova.R

/**
 * The configurable targets of the tab type that Chooser_Container passes as
 * "ChooserNavigationTabType": one list, without sections or search.
 */
class ChooserNavigationTargets : ChooserNavigation_Base(navigationEntry) {

    override fun getContainerId(): Int = R.id.fragment_part_chooser_navigation_container

    override fun isManageContentEnabled(): Boolean = false

    override fun createManageContentItem(): NavigationItem = NavigationItem(
        NavigationItem.DisplayMode.CONFIGURABLE_TARGETS,
        filter = requireArguments().getSerializable("ChooserNavigationTabType") as ConfigurableTargetItem.TabType?,
    )

    /** No section is the root one. */
    override fun getRootItemId(): Long = -1L

    override fun hasSpringboard(): Boolean = false

    companion object {
        val navigationEntry = BaseView.NavigationEntry.CHOOSER_TARGETS
    }
}
