/*
 * Binds the search buttons of a navigation holder and, when requested, refreshes navigation and
 * shows it instantly on open.
 */
package chooser.navigation.callbacks

import app.deeplink.AnimationMode.INSTANT
import app.listeners.ClickHandler
import app.listeners.OnClickDispatcher
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base.NavigationHolder

internal class SearchButtonsBinder(
    private val navigation: ChooserNavigation_Base,
    private val resetOnOpen: Boolean,
) : (NavigationHolder) -> Unit {
    override fun invoke(holder: NavigationHolder) {
        // Nothing is bound or refreshed while navigation reports it is not added, so the whole
        // callback is dropped.
        if (navigation.isAdded) {
            // Listeners are attached only while search is visible; otherwise the buttons keep
            // whatever listener they had.
            if (navigation.data().searchState.visible) {
                holder.searchApplyBtn.setOnClickListener(OnClickDispatcher(navigation, 17))
                holder.searchResetBtn.setOnClickListener(ClickHandler(navigation, 16))
            }
            // Posts a refresh with flags false and true, then calls animateNavigation(true) with
            // INSTANT timing.
            if (resetOnOpen) {
                navigation.postRefreshWithFlags(false, true)
                holder.animateNavigation(true, INSTANT)
            }
        }
    }
}
