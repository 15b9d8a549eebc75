/*
 * Clears the capture shown on the screen by passing null to showCapture; ImageFileSetter shows one
 * instead.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

class ImageClearer : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        screen.showCapture(null)
    }
}
