package app.deeplink

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.deeplink.ViewAnimatorTags.AnimatedProperty
import app.deeplink.ViewAnimatorTags.PropertyValuesPair

/**
 * Second half of a bounce: once the scale-up ends, scales the view back to its size over the rest
 * of the duration, then runs the end action.
 */
class BounceListener(
    private val view: View,
    private val scaleUp: Animator,
    private val duration: Long,
    private val onEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        scaleUp.removeListener(this)
        val scaleDown = ViewAnimatorTags.animateProperties(
            view,
            PropertyValuesPair(AnimatedProperty.SCALE_X, floatArrayOf(1f)),
            PropertyValuesPair(AnimatedProperty.SCALE_Y, floatArrayOf(1f))
        ).setDuration(duration - duration / 2)
        scaleDown.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                scaleDown.removeListener(this)
                onEnd?.invoke()
            }
        })
        scaleDown.start()
    }
}
