/*
 * Ends any running transition under the title's parent, then sets the title text, animating with
 * the shared text-change transition only when the text differs; the Boolean argument is ignored.
 */
package app.visualization.ar

import android.view.ViewGroup
import androidx.transition.TransitionManager

class PriceTextAnimatedUpdater
    (private val topBanner: TopBannerPresenter, private val newText: String) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) {
        TransitionManager.endTransitions(topBanner.titleView.parent as ViewGroup)
        if (topBanner.titleView.text != newText) {
            TransitionManager.beginDelayedTransition(
                topBanner.titleView.parent as ViewGroup,
                topBanner.textChangeTransition
            )
            topBanner.titleView.text = newText
        }
    }

}
