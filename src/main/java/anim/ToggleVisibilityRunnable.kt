package anim

import android.view.View
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.splashscreen.SplashscreenCatalogAccess

/**
 * Brings the indicator's view to what [indicator] asks for (shown or gone), fading it when
 * [animate]; [delayFrames] more posts are waited first, so a quick show then hide never flashes.
 */
class ToggleVisibilityRunnable(
    private val indicator: SplashscreenCatalogAccess.LoadingIndicator,
    private val animate: Boolean,
    private val delayFrames: Int,
) : Runnable {
    override fun run() {
        if (delayFrames > 0) {
            indicator.view.post(ToggleVisibilityRunnable(indicator, animate, delayFrames - 1))
            return
        }
        val view = indicator.view
        val visibility = if (indicator.isShown) View.VISIBLE else View.GONE
        if (view.visibility == visibility) return
        if (animate) {
            ViewAnimator.create(view, if (indicator.isShown) Transition2.ALPHA_IN else Transition2.ALPHA_OUT)
                .apply { hideOnEnd = !indicator.isShown }
                .start()
        } else {
            view.visibility = visibility
        }
    }
}
