/*
 * Removes the attached multi-catalog fragment, found by the tag MultiCatalogAdder uses, with a
 * synchronous slide transaction; with no such fragment, it does nothing.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

class MultiCatalogRemover : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val item = manager.findFragmentByTag("MultiCatalogFragmentTag")
        if (item != null) {
            screen.slideTransaction(manager, false).remove(item).commitNow()
        }
    }
}
