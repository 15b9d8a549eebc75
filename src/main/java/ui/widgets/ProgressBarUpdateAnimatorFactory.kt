/*
 * Each call returns a fresh animator with no int values yet, so the caller sets them before
 * starting. Updates reach the bar through ViewAnimatorUpdateListener, whose Int cast fits ofInt.
 */
package ui.widgets

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar

class ProgressBarUpdateAnimatorFactory(
    val progressBar: TalrerelProgressBar
) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofInt().apply {
            interpolator = TalrerelProgressBar.interpolator
            // kind 1 hands the animated value to the progress bar
            addUpdateListener(
                ViewAnimatorUpdateListener(
                    progressBar,
                    1
                )
            )
        }
    }
}
