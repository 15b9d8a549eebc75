package homeviews

import android.view.View
import app.ui.click2.HomeFragmentViews

/**
 * Shows the home's default background in place of the slide pager while there are no slides.
 */
class EmptyStateAction(private val empty: Boolean) : (HomeFragmentViews) -> Unit {
    override fun invoke(views: HomeFragmentViews) {
        views.defaultBackground.visibility = if (empty) View.VISIBLE else View.GONE
        views.pager.pager.visibility = if (empty) View.INVISIBLE else View.VISIBLE
    }
}
