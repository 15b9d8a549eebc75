/*
 * Hides the actions view by animating it toward the bottom, then makes the center view's main view
 * unclickable and clears its onHidden callback.
 */
package app.visualization.ar

import android.view.View
import app.deeplink.Transition2
import app.deeplink.ViewAnimator

class ActionsHideClickListener(private val actions: View, private val centerView: ArScreen.CenterView) : () -> Unit {
    override fun invoke() {
        ViewAnimator.create(actions, Transition2.TO_THE_BOTTOM).start()
        centerView.main.setOnClickListener(null)
        centerView.main.isClickable = false
        centerView.onHidden = null
    }
}
