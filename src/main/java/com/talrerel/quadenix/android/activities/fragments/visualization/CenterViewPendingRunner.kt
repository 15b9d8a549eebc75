/*
 * Runs the center view's one-shot onHidden callback and reports true when one is installed; with
 * none installed, the supplied default decides the result.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen
import kotlin.jvm.internal.Lambda

internal object CenterViewPendingRunner : Lambda<Boolean>(2),
                                          (ArScreen, () -> Boolean) -> Boolean {
    override fun invoke(arScreen: ArScreen, defaultValue: () -> Boolean): Boolean {
        val centerView = arScreen.centerview
        val onHidden = centerView.onHidden
        return if (onHidden == null) {
            defaultValue()
        } else {
            onHidden()
            // Cleared after the call, so each installed callback runs at most once.
            centerView.onHidden = null
            true
        }
    }
}
