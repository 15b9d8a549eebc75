package app.dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/** The "no" button of the rating dialog's real question. */
enum class RatingDeclineListener(private val action: ActionDispatcher.Action) : View.OnClickListener {
    NEGATIVE(ActionDispatcher.Action.RATING_ACTION_DECLINE);

    override fun onClick(view: View) {
        AppController.getInstance().dispatch(action)
    }
}
