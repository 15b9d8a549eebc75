/*
 * Removes the multi-catalog fragment that MultiCatalogAdder added, by the same tag and with the
 * screen's slide transaction, and does nothing when none is attached.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

class MultiCatalogFragmentDismisser : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val item = manager.findFragmentByTag("MultiCatalogFragmentTag")
        if (item != null) {
            screen.slideTransaction(manager, false).remove(item).commitNow()
        }
    }
}
