/*
 * Each invoke builds a new int animator with no values set. It uses the progress bar's shared
 * interpolator and an update listener bound to that bar.
 */
package ui.widgets

import android.animation.ValueAnimator
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar
import app.animations.AnimationUpdateListener

class ProgressAnimatorFactory(
    val progressBar: TalrerelProgressBar
) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofInt().apply {
            interpolator = TalrerelProgressBar.interpolator
            addUpdateListener(AnimationUpdateListener(progressBar, 2))
        }
    }
}
