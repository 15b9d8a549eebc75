/*
 * Drops the views that are still animating out of the left and right toolbox containers, so they
 * vanish at once instead of finishing their exit transitions.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen as VisualizationFragment

class ContainerClearer : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        screen.toolboxLeftContainer.clearDisappearingChildren()
        screen.toolboxRightContainer.clearDisappearingChildren()
    }
}
