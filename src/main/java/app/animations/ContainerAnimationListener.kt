/*
 * Feeds animation frames to a TalrerelButtonContainer: mode 0 writes the animated Int into
 * maxSize.x, and any other mode only posts a redraw.
 */
package app.animations

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

class ContainerAnimationListener(private val container: TalrerelButtonContainer, private val mode: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> container.maxSize.x = animation.animatedValue as Int
            else -> container.postInvalidate()
        }
    }

}
