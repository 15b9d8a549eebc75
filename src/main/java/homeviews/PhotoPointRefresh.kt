package homeviews

import app.deeplink.AnimationMode
import app.ui.click2.HomeFragmentViews
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import popup.PopupDetails

/**
 * Shows the furniture that a photo point loaded in the home's popup.
 */
class PhotoPointRefresh(private val fragment: HomeFragment) : (HomeFragmentViews) -> Unit {
    override fun invoke(views: HomeFragmentViews) {
        val furniture = fragment.furniture ?: return
        views.fragmentPopup.show(fragment, PopupDetails.FurnitureItem(furniture), AnimationMode.ANIMATE)
    }
}
