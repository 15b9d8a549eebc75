package homeviews

import app.ui.click2.HomeFragmentViews
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment

/**
 * Brings the home back to its default state: the slide pager returns to the first slide. True
 * when it moved; otherwise the default answer.
 */
class CanAnimateDefault(private val fragment: HomeFragment) : (HomeFragmentViews, () -> Boolean) -> Boolean {
    override fun invoke(views: HomeFragmentViews, defaultValue: () -> Boolean): Boolean {
        val pager = views.pager.pager
        if (fragment.isAdded && pager.currentItem > 0) {
            pager.setCurrentItem(0, true)
            return true
        }
        return defaultValue()
    }
}
