/*
 * Routes each frame of a ValueAnimator to one of three view updates picked by mode. Mode 0 resizes
 * and relays out the help view of a TalrerelButtonContainer, and mode 1 only posts a redraw of
 * that container. Any other mode pushes the animated Int into a TalrerelProgressBar. The target is
 * cast inside each branch, so pairing a view with the wrong mode throws ClassCastException on the
 * first frame.
 */
package app.animations

import android.animation.ValueAnimator
import android.view.View
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

class AnimationUpdateListener(private val target: View, private val mode: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (mode) {
            0 -> {
                val holder = target as TalrerelButtonContainer
                // Frames that arrive after the help config has been cleared change nothing.
                if (holder.helpConfig != null) {
                    val maxSize = holder.maxSize
                    maxSize.y = valueAnimator.animatedValue as Int
                    val bounds = holder.computeHelpBounds(
                        holder.helpConfig!!,
                        holder.maxSize.y, holder.maxSize.x
                    ).first
                    // Android needs a view measured before it is laid out, and AT_MOST caps the
                    // help view at the animated size.
                    holder.bigHelpView.measure(
                        View.MeasureSpec.makeMeasureSpec(holder.maxSize.x, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(holder.maxSize.y, View.MeasureSpec.AT_MOST)
                    )
                    holder.bigHelpView.layout(bounds[0], bounds[1], bounds[2], bounds[3])
                }
            }
            1 -> {
                val holderAnimated = target as TalrerelButtonContainer
                holderAnimated.postInvalidate()
            }
            else -> {
                TalrerelProgressBar.callSuperSetProgress(target as TalrerelProgressBar, valueAnimator.animatedValue as Int)
            }
        }
    }

}
