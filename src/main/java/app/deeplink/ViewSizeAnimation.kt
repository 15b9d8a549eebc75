/*
 * Animates a view's height or width through the view animation framework. Each frame sets the size
 * from startSize plus a fraction of sizeDelta, and the final frame posts a ViewSizeUpdater that
 * carries the end values and onEnd. An axis of 0 means height; any other value means width.
 * Cancelling jumps straight to endSize and shows the siblings instantly through ViewAnimator.
 */
package app.deeplink

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ViewSizeAnimation(
    private val view: View,
    private val startSize: Int,
    private val sizeDelta: Int,
    private val axis: Int,
    private val endOffset: Int,
    private val endVisibility: Int,
    private val endSize: Int,
    private val onEnd: (() -> Unit)?,
    private val siblings: Array<out View>
) : Animation() {

    private var pending = true

    override fun applyTransformation(
        interpolatedTime: Float,
        t: Transformation
    ) {
        if (interpolatedTime == 1f) {
            // The final state is applied only once, posted to the view
            if (pending) {
                pending = false
                view.post(ViewSizeUpdater(endOffset, view, endVisibility, axis, endSize,
                    onEnd
                ))
            }
        } else {
            // Linear interpolation: startSize 100 and sizeDelta -80 at time 0.5 give 60. The clamp
            // to at least 1 keeps 0 and negative results out of the layout params, where negative
            // values are special constants.
            val size = (startSize + sizeDelta * interpolatedTime).toInt()
            val step = maxOf(1, size)
            if (axis == 0) {
                view.layoutParams.height = step
                // The height branch reassigns layoutParams through the setter; the width branch
                // only mutates them and relies on requestLayout below.
                view.layoutParams = view.getLayoutParams()
            } else {
                view.layoutParams.width = step
            }
        }
        view.requestLayout()
    }

    override fun cancel() {
        super.cancel()
        view.setAnimation(null)
        if (axis == 0) {
            view.layoutParams.height = endSize
        } else {
            view.layoutParams.width = endSize
        }
        for (s in siblings) {
            ViewAnimator.create(
                s, Transition2.ALPHA_IN
            )
                .setTiming(AnimationMode.INSTANT)
                .start()
        }
        view.requestLayout()
        // endVisibility is applied on cancel only when the animation started from size 0.
        if (startSize == 0) {
            view.setVisibility(endVisibility)
        }
    }

    override fun willChangeBounds() = true
}
