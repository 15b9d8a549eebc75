/*
 * Animates a button holder's view into place. When from and to differ, it starts two animations on
 * from's view: a move animation with hideOnEnd set and INSTANT timing, and a 250 ms entry
 * animation with an overshoot interpolator. In every case it then fades from's view in over 250 ms
 * and runs onFinished when that fade ends.
 */
package app.animations

import android.view.animation.OvershootInterpolator
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

class ShowButtonsAction(
    private val from: TalrerelButtonLayout.ButtonHolder,
    private val to: TalrerelButtonLayout.ButtonHolder,
    private val layout: TalrerelButtonLayout,
    private val onFinished: () -> Unit
) : () -> Unit {

    override fun invoke() {
        if (from !== to) {
            ViewAnimator.create(from.view, TalrerelButtonLayout.getMoveAnimation(layout))
                .also {
                    it.hideOnEnd = true
                    it.setTiming(AnimationMode.INSTANT)
                }
                .start()

            ViewAnimator.create(from.view, TalrerelButtonLayout.getEntryAnimation(layout))
                .also {
                    it.interpolator = OvershootInterpolator(1.2f)
                    it.duration = 250L
                }
                .start()
        }

        // Zeroing alpha first makes the fade start from fully transparent.
        from.view.alpha = 0f
        ViewAnimator.create(from.view, Transition2.ALPHA_IN).also {
            it.duration = 250L

            val invokeCallbackAction = InvokeCallbackAction(onFinished)
            it.onEnd = invokeCallbackAction
        }.start()
    }

}
