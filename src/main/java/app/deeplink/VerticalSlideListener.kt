/*
 * Listener for one vertical slide that removes itself on end or cancel; only onAnimationEnd calls
 * onEnd.
 */
package app.deeplink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class VerticalSlideListener(
    private val animator: ObjectAnimator,
    private val onEnd: (() -> Unit)?
): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        onEnd?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        animator.removeListener(this)
    }
}
