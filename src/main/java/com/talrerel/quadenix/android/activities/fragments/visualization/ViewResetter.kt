/*
 * Calls postProjectUpdate on the screen, as a one-argument function of the screen.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen as VisualizationFragment

class ViewResetter : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        screen.postProjectUpdate()
    }
}
