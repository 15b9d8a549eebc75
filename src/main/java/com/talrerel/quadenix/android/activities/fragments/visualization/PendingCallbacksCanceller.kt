/*
 * Removes every pending Runnable and message from the screen's main handler; a null token matches
 * all of them.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen as VisualizationFragment

class PendingCallbacksCanceller : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        screen.mainHandler.removeCallbacksAndMessages(null)
    }
}
