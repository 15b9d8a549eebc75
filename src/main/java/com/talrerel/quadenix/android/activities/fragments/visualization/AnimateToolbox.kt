/*
 * Hides the screen's POI popup with animation; the FragmentManager parameter only fits the shared
 * two-argument shape and goes unused.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.deeplink.AnimationMode
import app.visualization.ar.ArScreen as VisualizationFragment

object AnimateToolbox : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        screen.poiPopup.hidePopup(AnimationMode.ANIMATE)
    }
}
