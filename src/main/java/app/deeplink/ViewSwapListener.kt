/*
 * When the animator ends, this listener detaches itself, replaces every child of the container
 * with the replacement view, and fades that view in from alpha 0 to 1 over fadeDuration / 2, which
 * is 100 ms.
 */
package app.deeplink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import app.deeplink.ViewAnimatorTags.AnimatedProperty

class ViewSwapListener(
    private val animator: ObjectAnimator,
    private val container: ViewGroup,
    private val replacement: View?
) : AnimatorListenerAdapter() {

    private val fadeDuration = 200L

    override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        container.removeAllViews()
        // Alpha is zeroed before the view is added, so it does not appear fully opaque before the
        // fade starts.
        replacement!!.alpha = 0f
        container.addView(replacement)
        ViewAnimatorTags.animateProperty(
            replacement,
            AnimatedProperty.ALPHA,
            replacement.alpha,
            1f
        ).setDuration(fadeDuration / 2).start()
    }
}
