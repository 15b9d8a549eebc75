/*
 * Slides out the panel AddSettingsFragment added, found by "SettingsFragmentTag" and removed with
 * the same false flag; commitNow finishes the removal before invoke returns, and a missing panel
 * is ignored.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveSettingsFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("SettingsFragmentTag")
            ?.let { settings ->
                screen
                    .slideTransaction(manager, false)
                    .remove(settings)
                    .commitNow()
            }
    }
}
