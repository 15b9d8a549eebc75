/*
 * Slides the four edge button layouts of the screen out over 200 ms and then calls showTopBar on
 * the screen's top bar. The offsets are relative to each layout's current translation, so each
 * call adds another full width or height to the offset. A move to zero in ButtonSlideInAnimator
 * undoes any such sum.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.view.animation.DecelerateInterpolator
import app.deeplink.ViewStyleHelper
import app.visualization.ar.ArScreen as VisualizationFragment
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

class ButtonSlideOutAnimator : Function1<VisualizationFragment, Unit> {
    override fun invoke(screen: VisualizationFragment) {
        val container = screen.buttonContainer
        val lLeft = container.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
        val lRight = container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
        val lTop = container.findButtonLayout(TalrerelButtonLayout.Position.TOP)
        val lBottom = container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)
        val interpolator = DecelerateInterpolator(1.4f)
        // Each layout moves off screen by its own size, towards its own edge
        lLeft.animate()
            .setInterpolator(interpolator)
            .translationXBy(-ViewStyleHelper.measuredWidth(lLeft).toFloat())
            .setDuration(200L)
            .start()
        // Example: a right layout measured 120 px wide that sits at translation 0 ends at 120, one
        // full width towards the right.
        lRight.animate()
            .setInterpolator(interpolator)
            .translationXBy(ViewStyleHelper.measuredWidth(lRight).toFloat())
            .setDuration(200L)
            .start()
        lTop.animate()
            .setInterpolator(interpolator)
            .translationYBy(-ViewStyleHelper.measuredHeight(lTop).toFloat())
            .setDuration(200L)
            .start()
        lBottom.animate()
            .setInterpolator(interpolator)
            .translationYBy(ViewStyleHelper.measuredHeight(lBottom).toFloat())
            .setDuration(200L)
            .start()
        // The top bar is shown here as well as in the slide-in, so hiding the buttons does not
        // hide it.
        screen.topBar.showTopBar()
    }
}
