package app.dialog

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher

/**
 * The click of the configurator's top bar price: it hands the configurator the price input.
 */
enum class ClickNoOpAlt : View.OnClickListener {
    DEFAULT;

    override fun onClick(view: View) {
        AppController.getChooserState().dispatch(ActionDispatcher.Action.PROJECT_TOP_PRICE)
    }
}
