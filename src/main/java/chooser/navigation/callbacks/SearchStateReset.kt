/*
 * The holder is unused: invoking calls navigateBack(true) on the items of the navigation's data,
 * and the safe call skips this when items is null.
 */
package chooser.navigation.callbacks

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base.NavigationHolder

/**
 * Navigates the chooser's navigation stack back, if there is one.
 */
internal class SearchStateReset(private val navigation: ChooserNavigation_Base) : (NavigationHolder) -> Unit {
    override fun invoke(holder: NavigationHolder) {
        navigation.data().items?.navigateBack(true)
    }
}
