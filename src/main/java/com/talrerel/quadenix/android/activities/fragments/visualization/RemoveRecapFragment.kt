/*
 * Removes whichever recap holds "tooladdtocart_fragment_tag", whether AddProjectRecap or
 * AddRecapForStyle added it, with the left-side true slide flag; does nothing if none is present.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveRecapFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("tooladdtocart_fragment_tag")
            ?.let { recap ->
                screen
                    .slideTransaction(manager, true)
                    .remove(recap)
                    .commitNow()
            }
    }
}
