/*
 * Applies the search panel's visibility to a navigation holder. When search was visible and still
 * is, the controller's search is set active, animateNavigation(false) runs and the search
 * container slides in; otherwise search is set inactive, the keyboard is hidden,
 * animateNavigation(true) runs and the container moves to the bottom.
 */
package chooser.navigation.callbacks

import app.deeplink.AnimationMode.ANIMATE
import app.deeplink.AnimationMode.INSTANT
import app.deeplink.Transition2.FROM_SIDE_VERTICAL
import app.deeplink.Transition2.TO_THE_BOTTOM
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base.NavigationHolder

/**
 * Shows or hides the search panel.
 */
internal class SearchPanelToggle(
    private val wasSearchVisible: Boolean,
    private val navigation: ChooserNavigation_Base,
    private val isInitial: Boolean,
) : (NavigationHolder) -> Unit {
    override fun invoke(holder: NavigationHolder) {
        // Both must hold: search visible before but not now falls to the else branch and closes
        // the panel.
        if (wasSearchVisible && navigation.data().searchState.visible) {
            navigation.getController()?.setSearchActive(true)
            holder.animateNavigation(false, ANIMATE)
            ViewAnimator.create(holder.searchContainer, FROM_SIDE_VERTICAL).start()
        } else {
            // Resets the search only when it is still marked visible and this is not the initial
            // call; for example wasSearchVisible false, visible true, isInitial false resets it,
            // while the same with isInitial true keeps it.
            if (navigation.data().searchState.visible && !isInitial) {
                navigation.data().search.reset()
            }
            ViewStyleHelper.hideKeyboard(navigation.requireActivity().currentFocus)
            navigation.getController()?.setSearchActive(false)
            holder.animateNavigation(true, ANIMATE)
            val trans = ViewAnimator.create(holder.searchContainer, TO_THE_BOTTOM)
            // On the initial call the closing transition runs with INSTANT timing, so the panel
            // starts hidden without a visible slide.
            if (isInitial) {
                trans.setTiming(INSTANT)
            }
            trans.start()
        }
    }
}
