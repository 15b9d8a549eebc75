/*
 * Shows a panel in two phases. It first snaps the background and content to their start states
 * instantly, then runs 300 ms alpha-in and slide animations on them, then makes the container
 * visible.
 */
package ui.widgets

import android.view.View
import android.view.animation.DecelerateInterpolator
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator

class ShowPanelAnimation(val presenter: Showcase) : () -> Unit {
    override fun invoke() {
        // The instant ALPHA_OUT and TO_THE_BOTTOM steps set the start states, so the 300 ms
        // ALPHA_IN and FROM_SIDE_VERTICAL runs begin from them.
        ViewAnimator.create(
            this.presenter.background,
            Transition2.ALPHA_OUT
        ).apply {
            setTiming(AnimationMode.INSTANT)
            start()
        }
        // The wrapper is animated when present, otherwise the bare content. It is read again
        // below, so both content animations target the same view.
        val contentWrapper = this.presenter.contentWrapper
        ViewAnimator.create(
            (contentWrapper ?: this.presenter.content),
            Transition2.TO_THE_BOTTOM
        ).apply {
            setTiming(AnimationMode.INSTANT)
            start()
        }
        ViewAnimator.create(
            this.presenter.background,
            Transition2.ALPHA_IN
        ).apply {
            duration = 300
            start()
        }
        val contentWrapper2 = this.presenter.contentWrapper
        ViewAnimator.create(
            (contentWrapper2 ?: this.presenter.content),
            Transition2.FROM_SIDE_VERTICAL
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = 300
            start()
        }
        // The animations are only started above, so the container becomes visible while they run
        // from their start states.
        this.presenter.container.visibility = View.VISIBLE
    }
}
