package dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * Clicks of the white page steps of the AR screen.
 */
object WhitepageListeners {
    /** First step: takes the photo of the white page. */
    val stepOneTakePhotoClick = View.OnClickListener {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.WHITEPAGE_TAKE_PHOTO)
    }

    /** Last step: validates the white page. */
    val finalizeClick = View.OnClickListener {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.WHITEPAGE_VALIDATE)
    }
}
