/*
 * Brings the four edge button layouts of the screen back to their resting place, either at once or
 * with a 200 ms decelerating slide, and then shows the top bar. It targets an absolute translation
 * of zero rather than a relative offset, so it undoes whatever offset ButtonSlideOutAnimator
 * added, whatever its size. Each layout first has its running animations stopped, so a slide-out
 * still in progress cannot keep moving it after this call.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.view.animation.DecelerateInterpolator
import app.deeplink.AnimationMode
import app.visualization.ar.ArScreen as VisualizationFragment
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

class ButtonSlideInAnimator : Function1<VisualizationFragment, Unit> {
    /**
     * True snaps the layouts home with no animation; false slides them.
     */
    private val instant: Boolean

    constructor(instant: Boolean) {
        this.instant = instant
    }

    override fun invoke(screen: VisualizationFragment) {
        val animType = if (this.instant) AnimationMode.INSTANT else AnimationMode.ANIMATE
        val container = screen.buttonContainer
        val lLeft = container.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
        val lRight = container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
        val lTop = container.findButtonLayout(TalrerelButtonLayout.Position.TOP)
        val lBottom = container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)
        when (animType) {
            // Left and right layouts are reset only on X, and top and bottom only on Y, which is
            // the axis each one is pushed off along.
            AnimationMode.INSTANT -> {
                lLeft.clearAnimation()
                // This stops both the view's legacy Animation and its property animator, so
                // neither keeps changing the layout after the reset.
                lLeft.animate().cancel()
                lLeft.setTranslationX(0.0f)
                lRight.clearAnimation()
                lRight.animate().cancel()
                lRight.setTranslationX(0.0f)
                lTop.clearAnimation()
                lTop.animate().cancel()
                lTop.setTranslationY(0.0f)
                lBottom.clearAnimation()
                lBottom.animate().cancel()
                lBottom.setTranslationY(0.0f)
            }

            AnimationMode.ANIMATE -> {
                // All four animations share one interpolator; a factor of 1.4 makes the slide slow
                // down more sharply than the default factor of 1.
                val interpolator = DecelerateInterpolator(1.4f)
                lLeft.clearAnimation()
                lLeft.animate().cancel()
                lLeft.animate()
                    .setInterpolator(interpolator)
                    .translationX(0.0f)
                    .setDuration(200L)
                    .start()
                lRight.clearAnimation()
                lRight.animate().cancel()
                lRight.animate()
                    .setInterpolator(interpolator)
                    .translationX(0.0f)
                    .setDuration(200L)
                    .start()
                lTop.clearAnimation()
                lTop.animate().cancel()
                lTop.animate()
                    .setInterpolator(interpolator)
                    .translationY(0.0f)
                    .setDuration(200L)
                    .start()
                lBottom.clearAnimation()
                lBottom.animate().cancel()
                lBottom.animate()
                    .setInterpolator(interpolator)
                    .translationY(0.0f)
                    .setDuration(200L)
                    .start()
            }

            else -> {}
        }
        // The top bar is shown right away in both modes, without waiting for the slides to finish.
        screen.topBar.showTopBar()
    }
}
