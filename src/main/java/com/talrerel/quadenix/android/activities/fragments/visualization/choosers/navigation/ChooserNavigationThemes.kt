package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation

import app.search.ui.BaseView
import com.talrerel.quadenix.android.acova.R

/** The themes, which belong to no configuration's section. */
class ChooserNavigationThemes : ChooserNavigation_Base(navigationEntry) {

    override fun getContainerId(): Int = R.id.fragment_part_chooser_navigation_container

    /** No section is the root one. */
    override fun getRootItemId(): Long = -1L

    override fun hasSpringboard(): Boolean = false

    companion object {
        val navigationEntry = BaseView.NavigationEntry.CHOOSER_THEMES
    }
}
