/*
 * Each RecapAction branch assigns the same four values: target button slot, style, label and click
 * action. A shared tail then applies them, so a new RecapAction needs a branch that sets all four.
 */
package app.visualization.ar

import android.view.View
import app.configurator2.AppController
import app.deeplink.QuoteLabels
import app.deeplink.ShareLinkFactory
import app.deeplink.ViewStyleHelper
import app.deeplink.getFlavorString
import app.listeners.ClickHandler
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap
import com.talrerel.quadenix.android.util.views.TalrerelButton
import ui.widgets.TintableButton

/**
 * Binds one recap action to its button by picking the button slot, style, label and click handler,
 * then records that button under the action in holder.actionButtons.
 */
internal class RecapButtonBinder(private val action: ToolRecap.RecapAction, private val recap: ToolRecap, private val mode: Int) : (ToolRecap.RecapViewHolder) -> Unit {
    override fun invoke(holder: ToolRecap.RecapViewHolder) {
        val button: TalrerelButton
        val style: TintableButton.ButtonStyle
        val label: String
        // Any? because the branches supply different kinds, namely click class instances, the
        // DirectSend objects and View lambdas, all handed to ClickHandler as they are.
        val clickAction: Any?
        when (action) {
            ToolRecap.RecapAction.PROJECT -> {
                // The top slot is used only in portrait with a mode other than 2; landscape or
                // mode 2 use the middle slot. For example, portrait with mode 1 gives topButton.
                button =
                    if (!holder.landscape && mode != 2) holder.topButton else holder.middleButton
                style = TintableButton.ButtonStyle.THEMABLE_NEUTRAL
                // The label and click handler depend on whether the screen state is in edition;
                // the style does not.
                if (ToolRecap.getScreenState(recap).isEdition) {
                    label = getFlavorString(holder.context, R.string.edit)
                    clickAction = ProjectEditionClick(recap)
                } else {
                    label = getFlavorString(holder.context, R.string.create_project)
                    clickAction = ProjectCreationClick(recap)
                }
            }
            ToolRecap.RecapAction.DIRECT_SEND_MAIN -> {
                button = holder.leftButton
                // The !! throws if no main form type is available for this context.
                val formType = ShareLinkFactory.mainFormType(holder.context)!!
                label = QuoteLabels.getQuoteLabel(holder.context, formType, QuoteLabels.LabelKey.SEND)
                clickAction = DirectSendMainClick
                // Only mode 1 makes the main send button neutral; every other mode gives opaque
                // inverse.
                style = when (mode) {
                    1 -> TintableButton.ButtonStyle.THEMABLE_NEUTRAL
                    else -> TintableButton.ButtonStyle.OPAQUE_INVERSE
                }
            }
            ToolRecap.RecapAction.DIRECT_SEND_SECONDARY -> {
                button = holder.rightButton
                val formType = ShareLinkFactory.secondaryFormType(holder.context)!!
                label = QuoteLabels.getQuoteLabel(holder.context, formType, QuoteLabels.LabelKey.SEND)
                clickAction = DirectSendSecondaryClick
                // Only mode 3 makes this button opaque inverse, so mode 3 gives both send buttons
                // that style, mode 1 makes both neutral, and other modes differ.
                style = when (mode) {
                    3 -> TintableButton.ButtonStyle.OPAQUE_INVERSE
                    else -> TintableButton.ButtonStyle.THEMABLE_NEUTRAL
                }
            }
            ToolRecap.RecapAction.OPEN_CART -> {
                // OPEN_CART shares the left slot with DIRECT_SEND_MAIN, and ADD_TO_CART shares the
                // right slot with DIRECT_SEND_SECONDARY. Binding both actions of a pair leaves the
                // button with the later call's text, style and listener.
                button = holder.leftButton
                label = recap.getString(R.string.display_cart)
                // The !! is evaluated at click time, so a null recapController throws on tap, not
                // while binding.
                clickAction = { _: View -> recap.recapController!!.openCart() }
                style = TintableButton.ButtonStyle.OPAQUE_INVERSE
            }
            ToolRecap.RecapAction.ADD_TO_CART -> {
                button = holder.rightButton
                label = recap.getString(R.string.add_to_cart)
                clickAction = { _: View -> AppController.getChooserState().dispatch(ActionDispatcher.Action.ADD_TO_CART) }
                style = TintableButton.ButtonStyle.THEMABLE_NEUTRAL
            }
        }
        ViewStyleHelper.applyStyle(button, style, TintableButton.ButtonShape.DEFAULT_SHAPE)
        // The button is made visible here; nothing in this class hides it again.
        button.visibility = View.VISIBLE
        button.text = label
        button.setOnClickListener(ClickHandler(clickAction, 12))
        holder.actionButtons[action] = button
    }
}
