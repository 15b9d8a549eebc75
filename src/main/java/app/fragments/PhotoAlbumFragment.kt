/*
 * Lists the photos of the project's single configuration and opens a fullscreen album when one is
 * selected. onValueChanged puts a ToolAlbumFullscreen into the visualization top container under a
 * fixed tag. isLoaded finds that fragment by the tag, removes it if present and reports whether it
 * did. onPause closes an open album this way and disposes subscriptions. Nothing happens until
 * init has marked the controller ready.
 */
package app.fragments

import android.os.Bundle
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.search.ui.BaseView
import app.search.ui.PhotoListView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen
import com.talrerel.quadenix.core.model.objects.server.Photo

class PhotoAlbumFragment(instanceKey: BaseView.NavigationEntry) :
    BaseFragmentController(instanceKey), PhotoListView {

    val disposables = DisposableRegistry()

    override fun init() {
        // Only the first call sets the mode; later calls keep whatever mode is current.
        if (!ready) {
            openingMode = BaseFragment.OpeningMode.NORMAL
            ready = true
        }
    }

    override fun onValueChanged(field: String?, selectedIndex: Int) {
        if (!ready) return
        activity!!.supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fragment_visualization_top_container, ToolAlbumFullscreen().apply {
                arguments = Bundle().also {
                    BaseFragment.putArguments(
                        it,
                        BaseFragment.OpeningMode.NORMAL,
                        this@PhotoAlbumFragment.instanceKey
                    )
                    // The selected index becomes the album's starting position; the controller's
                    // instance key goes into the arguments with it.
                    it.putInt("INITIAL_POSITION_KEY", selectedIndex)
                }
            }, "FurnitureAlbumFragmentTag")
            .commit()
    }

    override fun getPhotos(): List<Photo> {
        val configuration = AppController.getInstance().data().projectState.getSingleConfiguration()
        if (configuration != null) {
            return configuration.furniture().photos()
        }
        // With no single configuration there is nothing to show, so the list is empty.
        return emptyList()
    }

    override fun onPause() {
        isLoaded()
        disposables.disposeAll()
    }

    override fun isLoaded(): Boolean {
        if (!ready) return false
        val activity = activity!!
        val fragment = activity.supportFragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")
        if (fragment != null) {
            activity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .remove(fragment).commitAllowingStateLoss()
            return true
        }
        return false
    }
}
