/*
 * Fades a view in or out through the shared pendingShow flag. The direction is read when the
 * posted animation runs, not when it was posted.
 */
package ui.widgets

import android.view.View
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator

class AlphaFadeController(val view: View) {
    var pendingShow: Boolean = false

    fun schedule(animate: Boolean = true) {
        // Only the first schedule before a flush posts an animation; repeated calls just keep the
        // flag true.
        val hasToSchedule = !this.pendingShow
        this.pendingShow = true
        if (hasToSchedule) {
            this.view.post { animateAlpha(animate) }
        }
    }

    fun flushPending() {
        val pendingSchedule = this.pendingShow
        this.pendingShow = false
        // The flag is already false when the delayed animateAlpha runs 150 ms later, so it fades
        // out unless schedule ran again in between.
        if (pendingSchedule) {
            this.view.postDelayed(
                { animateAlpha() },
                150
            )
        }
    }

    fun animateAlpha(animate: Boolean = true) {
        ViewAnimator.create(
            this.view,
            if (this.pendingShow) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
        ).apply {
            setTiming(
                if (animate)
                    AnimationMode.ANIMATE
                else
                    AnimationMode.INSTANT
            )
            start()
        }
    }
}
