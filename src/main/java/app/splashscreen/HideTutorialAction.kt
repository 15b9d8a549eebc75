package app.splashscreen

import android.view.View

/**
 * Hides the tutorial view of [owner].
 */
class HideTutorialAction(private val owner: TutorialController) : () -> Unit {
    override fun invoke() {
        // GONE also removes the view from layout, unlike a fade to transparent.
        owner.viewHolder?.root?.visibility = View.GONE
    }
}
