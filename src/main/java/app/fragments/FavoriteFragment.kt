/*
 * Opens a catalog datasheet for a tapped favorite piece of furniture, labelled with the favorite
 * string. initialize stores the opening mode and sets ready, and saving instance state, including
 * the base class state, is skipped until that has happened.
 */
package app.fragments

import app.deeplink.getActivityString
import android.os.Bundle
import app.deeplink.getFragmentString
import app.search.ui.BaseFragmentView
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.server.Furniture

class FavoriteFragment(navigationEntry: NavigationEntry) :
    BaseFragmentController(navigationEntry),
    BaseFragmentView {
    //region Behavior
    public override fun onSaveInstanceState(outState: Bundle) {
        // Before initialize has run, nothing is written, not even the base class state.
        if (!ready) {
            return
        }
        super.onSaveInstanceState(outState)
    }

    override fun onFurnitureClicked(furniture: Furniture) {
        // activity!! throws if the tap arrives after the fragment is detached.
        CatalogActivity.start(
            activity!!,
            CatalogItem.createDatasheet(
                furniture,
                getActivityString(R.string.favorite)
            )
        )
    }

    override fun initialize(openingMode: BaseFragment.OpeningMode) {
        // Calling initialize again replaces the opening mode.
        this.openingMode = openingMode
        ready = true
    }

    //endregion
}
