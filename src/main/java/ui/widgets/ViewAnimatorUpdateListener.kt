package ui.widgets

import android.animation.ValueAnimator
import android.view.View
import com.talrerel.quadenix.android.util.views.TalrerelAnimatedView
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar

class ViewAnimatorUpdateListener(val target: View, val kind: Int) :
    ValueAnimator.AnimatorUpdateListener {
    /**
     * Kind 0 redraws the [TalrerelAnimatedView] target, any other kind hands the animated value
     * to the [TalrerelProgressBar] target.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Any nonzero kind casts target to TalrerelProgressBar and animatedValue to Int; another
        // target or value type throws ClassCastException.
        if (kind == 0) {
            (target as TalrerelAnimatedView).invalidate()
        } else {
            TalrerelProgressBar.setAnimatedValue(
                target as TalrerelProgressBar,
                animation.animatedValue as Int
            )
        }
    }
}
