package app.dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * Clicks of the configurator's top bar that carry no action of their own: they hand the
 * configurator the top bar input of the view (the title, the banner's collapse button).
 */
enum class ClickNoOp(private val input: ActionDispatcher.Action) : View.OnClickListener {
    DEFAULT(ActionDispatcher.Action.PROJECT_TOP_LABEL),
    ALTERNATE(ActionDispatcher.Action.BANNER_COLLAPSE);

    override fun onClick(view: View) {
        AppController.getChooserState().dispatch(input)
    }
}
