/*
 * Opens the settings panel inside the visualization: a SettingsFragment created for the
 * SETTINGS_IN_VISUALIZATION entry slides into the right toolbox container and is committed
 * immediately.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.SettingsFragment
import app.search.ui.BaseView.NavigationEntry
import app.visualization.ar.ArScreen as VisualizationFragment

object AddSettingsFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // "SettingsFragmentTag" must stay equal to the tag RemoveSettingsFragment searches for, or
        // that object cannot find and remove this panel.
        SettingsFragment
            .newInstance(NavigationEntry.SETTINGS_IN_VISUALIZATION)
            .also { settings ->
                screen
                    .slideTransaction(manager, false)
                    .add(
                        R.id.visualization_toolbox_right_container,
                        settings,
                        "SettingsFragmentTag"
                    )
                    .commitNow()
            }
    }
}
