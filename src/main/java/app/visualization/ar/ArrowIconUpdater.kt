/*
 * Run as a no-argument callback, sets the collapse button icon to the bottom arrow when collapsed,
 * else the top arrow, then fades the button in.
 */
package app.visualization.ar

import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.acova.R

class ArrowIconUpdater
    (private val topBanner: TopBannerPresenter, private val collapsed: Boolean) :
    () -> Unit {
    override fun invoke() {
        topBanner.collapseButton.setImageResource(if (collapsed) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top)
        ViewAnimator.create(topBanner.collapseButton, Transition2.ALPHA_IN).start()
    }

}
