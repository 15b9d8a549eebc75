package homeviews

import app.search.ui.BaseView
import app.search.ui.HomeSlideView
import app.ui.click2.HomeFragmentViews
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment

/**
 * Runs once for a newly created home screen: the home controller opens the help screens (video,
 * then catalog showcase) that are still enabled.
 */
class FirstLaunchSetup(private val fragment: HomeFragment) : (HomeFragmentViews) -> Unit {
    override fun invoke(views: HomeFragmentViews) {
        val controller = fragment.controller
            ?: fragment.messageDisplay?.createAdapter(BaseView.NavigationEntry.HOME) as HomeSlideView?
        controller?.restoreVideoScreen()
    }
}
