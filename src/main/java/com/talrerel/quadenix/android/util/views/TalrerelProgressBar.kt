/*
 * Builds a progress bar that animates changes to primary and secondary progress, using one lazily
 * created value animator for each. Each setter cancels the running animation and starts a new one
 * from the shown value to the target. The duration depends on the size of the step and the time
 * since the last update. Animation is skipped during the superclass constructor and while
 * setAnimationEnabled(false) is in effect; values are then set directly.
 */
package com.talrerel.quadenix.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

class TalrerelProgressBar : ProgressBar {
    companion object {
        val interpolator = AccelerateDecelerateInterpolator()

        /**
         * Shows an animated frame's value as the bar's progress, through the ProgressBar setter.
         */
        fun setAnimatedValue(bar: TalrerelProgressBar, value: Int) = bar.showProgress(value)

        /** Shows progress at once, without animating (the progress animator's frames). */
        @JvmStatic
        fun callSuperSetProgress(bar: TalrerelProgressBar, progress: Int) = bar.setShownProgress(progress)

        /**
         * Returns 50 to 500 ms, and a decrease or a gap of 500 ms or more gives 500. For example,
         * 0 to 20 of max 100 after a 100 ms gap gives speed 10, so the result is 10*100/10 = 100
         * ms.
         */
        private fun computeAnimationDuration(
            from: Int,
            to: Int,
            max: Int,
            lastTime: Long,
            current: Long
        ): Long {
            if (from > to) return 500L
            val elapsed = (current - lastTime).coerceIn(
                50L,
                500L
            )
            if (elapsed >= 500L) return 500L

            // Speed has a floor of 0.5, so an unchanged value always ends at 500; for example, a
            // 50 ms gap gives 1000, which is clamped to 500.
            val expectedSpeed = (to - from) * 100.0 / max / 2.0
            val testTime = (10 * elapsed / expectedSpeed.coerceAtLeast(0.5)).toLong()
            return testTime.coerceIn(
                50L,
                500L
            )
        }
    }

    private fun showProgress(value: Int) = super.setProgress(value)

    private val progressAnimator: ValueAnimator by lazy {
        ValueAnimator().apply {
            setInterpolator(TalrerelProgressBar.interpolator)
            // Each frame goes straight to the ProgressBar setter, bypassing this class's animating
            // override.
            addUpdateListener { super@TalrerelProgressBar.setProgress(it.animatedValue as Int) }
        }
    }
    private val secondaryProgressAnimator: ValueAnimator by lazy {
        ValueAnimator().apply {
            setInterpolator(TalrerelProgressBar.interpolator)
            addUpdateListener { super@TalrerelProgressBar.setSecondaryProgress(it.animatedValue as Int) }
        }
    }
    /**
     * Starts at 0, so the first update sees a very long gap and animates over 500 ms.
     */
    private var lastProgressTime: Long = 0
    private var lastSecondaryProgressTime: Long = 0

    // Still false while ProgressBar's constructor runs, so early updates bypass the animators.
    private var animationsAllowed = true
    /**
     * Set by setAnimationEnabled; while true, progress values go straight to ProgressBar.
     */
    private var animationDisabled = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animationsAllowed) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    @Synchronized
    fun setAnimationEnabled(enabled: Boolean) {
        animationDisabled = !enabled
        // Cancelling leaves the bar at whatever frame was last shown.
        if (animationDisabled && animationsAllowed) {
            progressAnimator.cancel()
            secondaryProgressAnimator.cancel()
        }
    }

    private fun setShownProgress(progress: Int) = super.setProgress(progress)

    @Synchronized
    override fun setProgress(progress: Int) {
        if (animationDisabled || !animationsAllowed) {
            super.setProgress(progress)
            return
        }
        progressAnimator.cancel()
        // Reads the shown value after cancel, so a new animation continues from the last frame
        // instead of jumping.
        progressAnimator.setIntValues(getProgress(), progress)
        val currentTime = System.currentTimeMillis()
        val duration = computeAnimationDuration(
            getProgress(),
            progress,
            max,
            lastProgressTime,
            currentTime
        )
        progressAnimator.duration = duration
        lastProgressTime = currentTime
        progressAnimator.start()
    }

    @Synchronized
    override fun setSecondaryProgress(progress: Int) {
        if (animationDisabled || !animationsAllowed) {
            super.setSecondaryProgress(progress)
            return
        }

        secondaryProgressAnimator.cancel()
        secondaryProgressAnimator.setIntValues(getSecondaryProgress(), progress)
        val currentTime = System.currentTimeMillis()
        val duration = computeAnimationDuration(
            getSecondaryProgress(),
            progress,
            max,
            lastSecondaryProgressTime,
            currentTime
        )
        secondaryProgressAnimator.duration = duration
        lastSecondaryProgressTime = currentTime
        secondaryProgressAnimator.start()
    }
}
