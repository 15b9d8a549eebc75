/*
 * Removes the fragment added by AddMultiCatalogReplacement, found by its tag, and slides it out
 * with the same false flag used to add it; when no such fragment exists, the call does nothing.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveMultiCatalogFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("MultiCatalogFragmentTag")
            ?.let { fragment ->
                screen
                    .slideTransaction(manager, false)
                    .remove(fragment)
                    .commitNow()
            }
    }
}
