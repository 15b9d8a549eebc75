package host

import app.deeplink.ViewStyleHelper
import app.visualization.ar.ArScreen
import app.visualization.ar.TopBannerPresenter
import com.google.android.material.snackbar.Snackbar
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

/**
 * The visualization screen's controller: it holds the top bar of the views in place, shows or
 * hides the toolbox buttons, and shows the screen's messages.
 */
class ControllerHost(private val fragment: VisualizationMainFragment) {
    /** The top bar of the current views; null once they are detached. */
    var topBar: TopBannerPresenter? = null
        private set

    fun attachTopBar(topBar: TopBannerPresenter) {
        this.topBar = topBar
    }

    /** Drops what the views of [screen] left here. */
    fun detachViews(screen: ArScreen) {
        if (topBar === screen.topBar) {
            topBar = null
        }
    }

    /** The buttons slide in when visible, out otherwise. */
    fun setToolboxVisible(visible: Boolean) {
        fragment.setToolboxDisplayed(visible)
    }

    /** A long message under the screen's content, with an optional action button. */
    fun showSnackbar(text: String, actionText: String? = null, action: (() -> Unit)? = null) {
        ViewStyleHelper.showSnackbar(
            fragment.requireActivity(),
            R.id.content_frame,
            text,
            Snackbar.LENGTH_LONG,
            actionText,
            action,
        )
    }
}
