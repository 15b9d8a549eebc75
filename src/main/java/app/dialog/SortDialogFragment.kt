/*
 * Shows a single-choice list of strings taken from the arguments. When the positive button is
 * pressed, it passes the picked string to callback.onError and then dismisses.
 */
package app.dialog

import androidx.appcompat.app.AlertDialog
import app.callbacks3.ErrorCallback

class SortDialogFragment : BaseDialogFragment() {

    companion object {

    }

    private var selectedItem: String? = null
    var callback: ErrorCallback? = null

    override fun clearCallbacks() {
        super.clearCallbacks()
        callback = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val arguments = this.arguments!!
        val items = (arguments.getSerializable("SORT_ITEMS_KEY") as ArrayList<String>).toTypedArray()
        val selectedItemIndex = arguments.getInt("SELECTED_ITEM_KEY", 0)

        // selectedItem is set only by a tap, so confirming the preselected row without tapping it
        // sends nothing to the callback.
        builder.setSingleChoiceItems(items, selectedItemIndex) { dc, opt -> selectedItem = items[opt].toString() }
    }

    override fun shouldDismissOnPositive(): Boolean {
        callback?.let { callback -> selectedItem?.let { callback.onError(it) } }
        return true
    }

}
