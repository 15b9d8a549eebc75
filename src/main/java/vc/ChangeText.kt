/*
 * Builds a fade animation for a TextView whose text differs between the captured start and end
 * scenes. Both capture methods store the text as a String under one namespaced key, which
 * getTransitionProperties reports. createAnimator compares the two texts and, according to
 * changeBehavior, fades out, fades in, or does both in sequence, swapping the shown text when the
 * fade out ends. The view's alpha when the animator is made is the level it fades back to.
 */
package vc

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionValues

/**
 * Animates a TextView's text change: the old text fades out, the new one fades in, in sequence or
 * together as the change behaviour says.
 */
class ChangeText : Transition() {
    /**
     * Defaults to KEEP, for which createAnimator makes no animator at all.
     */
    private var changeBehavior = CHANGE_BEHAVIOR_KEEP

    /**
     * Values outside 0..3 are ignored and the previous behaviour stays; returns this so calls can
     * be chained.
     */
    fun setChangeBehavior(changeBehavior: Int): ChangeText {
        if (changeBehavior in CHANGE_BEHAVIOR_KEEP..CHANGE_BEHAVIOR_OUT_IN) {
            this.changeBehavior = changeBehavior
        }
        return this
    }

    override fun getTransitionProperties(): Array<String> = PROPERTIES

    /**
     * Views other than TextView get no entry, so createAnimator finds nothing for them; a null
     * text is stored as null.
     */
    private fun captureValues(values: TransitionValues) {
        (values.view as? TextView)?.let { values.values[PROPNAME_TEXT] = it.text?.toString() }
    }

    override fun captureStartValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = captureValues(transitionValues)

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?,
    ): Animator? {
        // Null whenever there is nothing to animate: a view missing from either scene, a view that
        // is not a TextView, equal texts, or KEEP.
        if (startValues == null || endValues == null) return null
        val view = endValues.view as? TextView ?: return null
        val startText = startValues.values[PROPNAME_TEXT] as String?
        val endText = endValues.values[PROPNAME_TEXT] as String?
        if (startText == endText) return null
        if (changeBehavior == CHANGE_BEHAVIOR_KEEP) return null
        // The end scene's alpha, e.g. 0.8: the fade out goes from 0.8 to 0 and the fade in from 0
        // to 0.8, so the view ends where the scene put it.
        val endAlpha = view.alpha
        val fadeOut = ObjectAnimator.ofFloat(view, "alpha", endAlpha, 0f)
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, endAlpha)
        return when (changeBehavior) {
            // The old text is put back for the fade out and swapped for the new one when it ends;
            // alpha is then reset to endAlpha, otherwise the view would stay invisible at 0.
            CHANGE_BEHAVIOR_OUT -> fadeOut.apply {
                view.text = startText
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.text = endText
                    }
                })
                restoreAlphaOnEnd(view, endAlpha)
            }
            // The new text, already in the view, fades in from 0.
            CHANGE_BEHAVIOR_IN -> fadeIn
            else -> {
                // The old text is shown while it fades out; the new one comes back with the fade in.
                view.text = startText
                fadeOut.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.text = endText
                    }
                })
                // Played in sequence, so the fade in starts only after the fade-out listener has
                // set the new text.
                AnimatorSet().apply { playSequentially(fadeOut, fadeIn) }
            }
        }
    }

    private fun ObjectAnimator.restoreAlphaOnEnd(view: TextView, alpha: Float) {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.alpha = alpha
            }
        })
    }

    companion object {
        const val CHANGE_BEHAVIOR_KEEP = 0
        const val CHANGE_BEHAVIOR_OUT = 1
        const val CHANGE_BEHAVIOR_IN = 2
        const val CHANGE_BEHAVIOR_OUT_IN = 3
        private const val PROPNAME_TEXT = "vc:ChangeText:text"
        private val PROPERTIES = arrayOf(PROPNAME_TEXT)
    }
}
