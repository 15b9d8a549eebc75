/*
 * Runs one animation on a single view, selected by a Transition2 value. Callers get an instance
 * from create, adjust the mutable settings and then call start. Control passes from start, which
 * may wait for layout, to startAfterDelay, which may post with a delay, and then to runAnimation.
 * runAnimation hands most transitions to ViewStyleHelper and builds property animators itself for
 * the side slides and the bounce. Settings are read when runAnimation actually runs, so changes
 * made before then still apply.
 */
package app.deeplink

import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.deeplink.ViewAnimatorTags.AnimatedProperty
import app.deeplink.ViewAnimatorTags.PropertyValuesPair

/**
 * The constructor accepts a nullable view, but create only takes a non-null one; the non-null
 * assertions below rely on that.
 */
class ViewAnimator private constructor(
    private val view: View?,
    private val animType: Transition2
) {

    /**
     * Milliseconds; the bounce's first animator runs for half of it, so 200 gives 100.
     */
    var duration: Long = 200
    /**
     * Milliseconds; zero or any negative value starts the animation at once instead of posting it.
     */
    var delay: Long = 0
    /**
     * In the side-slide cases only ANIMATE and INSTANT are handled; any other mode there neither
     * animates nor calls onEnd.
     */
    var timing = AnimationMode.ANIMATE
    var interpolator: TimeInterpolator? = null
    var onEnd: (() -> Unit)? = null
    /**
     * When true, start defers everything, the delay included, until ViewStyleHelper.whenLaidOut
     * calls back.
     */
    var waitForLayout = false
    /**
     * Read by the fade-out, collapse and edge-slide transitions; the others ignore it.
     */
    var hideOnEnd = false

    companion object {
        fun create(view: View, animType: Transition2): ViewAnimator =
            ViewAnimator(view, animType)
    }

    fun start() {
        if (waitForLayout) {
            // The delay is measured from when whenLaidOut invokes this callback, not from the
            // start call.
            ViewStyleHelper.run { view.whenLaidOut(object: () -> Unit {
                override fun invoke() {
                    startAfterDelay()
                }
            }) }
        } else {
            startAfterDelay()
        }
    }

    private fun startAfterDelay() {
        if (delay <= 0) {
            runAnimation()
        } else {
            // With delay 150 the animation begins 150 ms later through the view's message queue.
            view!!.postDelayed({ runAnimation() }, delay)
        }
    }

    private fun runAnimation() {
        val v = view
        // The fade helpers take varargs, so the view is spread as a one-element array, or as none
        // if null.
        val views = if (v != null) arrayOf(v) else emptyArray<View>()

        when(animType) {

            Transition2.ALPHA_IN ->
                ViewStyleHelper.fadeInViews(timing, duration, interpolator, onEnd, *views)

            Transition2.ALPHA_OUT ->
                ViewStyleHelper.fadeOutViews(timing, duration, hideOnEnd, interpolator, onEnd, *views)

            // The second argument is 0 for height and 1 for width, the same codes the expand cases
            // pass.
            Transition2.COLLAPSE_HEIGHT ->
                ViewStyleHelper.collapseView(
                    view!!,
                    0,
                    timing,
                    duration,
                    hideOnEnd,
                    interpolator,
                    onEnd
                )

            Transition2.COLLAPSE_WIDTH ->
                ViewStyleHelper.collapseView(
                    view!!,
                    1,
                    timing,
                    duration,
                    hideOnEnd,
                    interpolator,
                    onEnd
                )

            Transition2.EXPAND_HEIGHT ->
                ViewStyleHelper.expandView(view!!, 0, timing, duration, false, interpolator, onEnd)

            Transition2.EXPAND_WIDTH ->
                ViewStyleHelper.expandView(view!!, 1, timing, duration, false, interpolator, onEnd)

            // Same call as EXPAND_WIDTH except that the fifth argument is true instead of false.
            Transition2.EXPAND_WIDTH_NO_CONTENT ->
                ViewStyleHelper.expandView(view!!, 1, timing, duration, true, interpolator, onEnd)

            // The slide helpers take the nullable view directly; 1 moves toward the bottom and -1,
            // below, toward the top.
            Transition2.TO_THE_BOTTOM ->
                ViewStyleHelper.slideVertically(
                    view,
                    timing,
                    duration,
                    hideOnEnd,
                    1,
                    interpolator,
                    onEnd
                )

            Transition2.TO_THE_TOP ->
                ViewStyleHelper.slideVertically(
                    view,
                    timing,
                    duration,
                    hideOnEnd,
                    -1,
                    interpolator,
                    onEnd
                )

            // Horizontal slides follow the same sign rule: -1 to the left, 1 to the right.
            Transition2.TO_THE_LEFT ->
                ViewStyleHelper.slideHorizontally(
                    view,
                    timing,
                    duration,
                    hideOnEnd,
                    -1,
                    interpolator,
                    onEnd
                )

            Transition2.TO_THE_RIGHT ->
                ViewStyleHelper.slideHorizontally(
                    view,
                    timing,
                    duration,
                    hideOnEnd,
                    1,
                    interpolator,
                    onEnd
                )

            // Animates translationX from its current value to 0, for example from 300 back to the
            // laid-out position; with a null view onEnd still runs before returning.
            Transition2.FROM_SIDE_HORIZONTAL -> {
                val v = view ?: run {
                    onEnd?.invoke()
                    return
                }
                when (timing) {
                    AnimationMode.ANIMATE -> {
                        v.visibility = View.VISIBLE
                        val anim = ViewAnimatorTags.animateProperty(
                            v,
                            AnimatedProperty.TRANSLATION_X,
                            v.translationX,
                            0f
                        ).setDuration(duration)
                        anim.interpolator = interpolator ?: DecelerateInterpolator()
                        anim.addListener(HorizontalSlideListener(anim, onEnd))
                        anim.start()
                    }
                    // INSTANT sets the end state directly and calls onEnd before runAnimation
                    // returns.
                    AnimationMode.INSTANT -> {
                        v.translationX = 0f
                        v.visibility = View.VISIBLE
                        onEnd?.invoke()
                    }
                    else -> {}
                }
            }

            // Scales both axes to 1.8 over half the duration; BounceListener receives the full
            // duration and the end action, and onEnd is not called here directly.
            Transition2.BOUNCE -> {
                val v = view ?: run {
                    onEnd?.invoke()
                    return
                }
                val dur = duration
                val interp = interpolator
                val endAction = onEnd

                val bounce =
                    ViewAnimatorTags.animateProperties(
                        v,
                        PropertyValuesPair(AnimatedProperty.SCALE_X, floatArrayOf(1.8f)),
                        PropertyValuesPair(AnimatedProperty.SCALE_Y, floatArrayOf(1.8f))
                    ).setDuration(dur / 2)

                bounce.addListener(BounceListener(v, bounce, dur, endAction))
                // Unlike the side slides, no default interpolator is applied when none is set.
                if (interp != null) bounce.interpolator = interp
                bounce.start()
            }

            // Vertical counterpart of FROM_SIDE_HORIZONTAL: translationY goes from its current
            // value to 0.
            Transition2.FROM_SIDE_VERTICAL -> {
                val v = view ?: run {
                    onEnd?.invoke()
                    return
                }
                when (timing) {
                    AnimationMode.ANIMATE -> {
                        v.visibility = View.VISIBLE
                        val anim = ViewAnimatorTags.animateProperty(
                            v,
                            AnimatedProperty.TRANSLATION_Y,
                            v.translationY,
                            0f
                        ).setDuration(duration)
                        anim.interpolator = interpolator ?: DecelerateInterpolator()
                        anim.addListener(VerticalSlideListener(anim, onEnd))
                        anim.start()
                    }
                    AnimationMode.INSTANT -> {
                        v.translationY = 0f
                        v.visibility = View.VISIBLE
                        onEnd?.invoke()
                    }
                    else -> {}
                }
            }
        }
    }

    @JvmName("applyTiming") // Java's setTiming is the timing property's setter
    fun setTiming(timing: AnimationMode): ViewAnimator {
        this.timing = timing
        return this
    }

}
