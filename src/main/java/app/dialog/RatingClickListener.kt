package app.dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/** Buttons of the rating dialog's real question: each answer goes to the configurator as its action. */
enum class RatingClickListener(private val action: ActionDispatcher.Action) : View.OnClickListener {
    POSITIVE(ActionDispatcher.Action.RATING_ACTION_ACCEPT),
    LATER(ActionDispatcher.Action.RATING_ACTION_LATER);

    override fun onClick(view: View) {
        AppController.getInstance().dispatch(action)
    }
}
