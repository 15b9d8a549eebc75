/*
 * Closes the screenshot overlay with animation only while the shared pending flag is set, then
 * clears the flag and refreshes the toolbox; ShowScreenshotAction is what sets that flag.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen
import app.deeplink.AnimationMode
import kotlin.jvm.internal.Lambda

class AnimateAndResetFlag(
    val manager: VisualizationMainFragment.PendingAction,
    val fragment: VisualizationMainFragment,
) : Lambda<Boolean>(1), (ArScreen) -> Boolean {
    override fun invoke(arScreen: ArScreen): Boolean {
        if (manager.pending) {
            arScreen.animateScreenshotOut(AnimationMode.ANIMATE)
            manager.pending = false
            fragment.updateToolboxVisibility()
        }
        // Returns true whether or not anything was closed.
        return true
    }
}
