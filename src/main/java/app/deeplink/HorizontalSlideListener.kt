/*
 * Detaches itself from its animator on end or cancel so it does not fire again; onEnd is called
 * from onAnimationEnd, while the cancel callback only detaches.
 */
package app.deeplink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

class HorizontalSlideListener(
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
