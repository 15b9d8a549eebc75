package app.dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/** The "no" button of the rating dialog's store question. */
enum class RatingDeclineListener : View.OnClickListener {
    NEGATIVE;

    override fun onClick(view: View) {
        AppController.getInstance().dispatch(ActionDispatcher.Action.RATING_ACTION_DECLINE)
    }
}
