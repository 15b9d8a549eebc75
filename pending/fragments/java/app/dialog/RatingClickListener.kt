package app.dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/** The buttons of the rating dialog's store question: rate now, or later. */
enum class RatingClickListener(private val action: ActionDispatcher.Action) : View.OnClickListener {
    POSITIVE(ActionDispatcher.Action.RATING_ACTION_ACCEPT),
    LATER(ActionDispatcher.Action.RATING_ACTION_LATER);

    override fun onClick(view: View) {
        AppController.getInstance().dispatch(action)
    }
}
