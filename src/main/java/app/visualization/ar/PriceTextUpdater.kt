/*
 * Sets the banner's price text, animating with the shared text-change transition only when the
 * text differs; running transitions are not ended first, and the Boolean argument is ignored.
 */
package app.visualization.ar

import android.view.ViewGroup
import androidx.transition.TransitionManager

class PriceTextUpdater(
    private val topBanner: TopBannerPresenter,
    private val newText: String
) : (Boolean) -> Unit {

    override fun invoke(changed: Boolean) {
        if (topBanner.priceView.text != newText) {
            TransitionManager.beginDelayedTransition(
                topBanner.priceView.parent as ViewGroup,
                topBanner.textChangeTransition
            )
            topBanner.priceView.text = newText
        }

    }

}
