package dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * Clicks on the AR screen's center view messages.
 */
object CenterViewListeners {
    /** "Choose a product": opens the catalog to add a furniture. */
    val needsFurnitureClick = View.OnClickListener {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.ADD_FURNITURE)
    }

    /** Second white page step: takes the photo again. */
    val stepTwoTakePhotoClick = View.OnClickListener {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.WHITEPAGE_TAKE_PHOTO)
    }
}
