/*
 * Keeps a shown flag and the waiting dialog's views, and builds dialog tags from the loading type;
 * the views stay null until a container is set and bindViews runs.
 */
package app.visualization.ar

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.configuration.DialogManager
import app.model.loader.ModelHelpers
import com.talrerel.quadenix.android.acova.R

class WaitingDialogHelper {
    var waitingDialogShown = false
    val viewHolder = WaitingDialogViews()

    /**
     * The tag is built from WaitingDialogTag and the type's enum name, giving each type its own
     * tag.
     */
    fun waitingDialogTag(loadingType: DialogManager.DialogType): String {
        return ModelHelpers.newBuilderFrom("WaitingDialogTag").append(loadingType.name).toString()
    }

    class WaitingDialogViews {
        var container: ViewGroup? = null
        var checkBox: CheckBox? = null
        var buttonView: View? = null
        var waitingView: View? = null

        /**
         * Binds the views from the current container, if there is one.
         */
        fun bindViews() {
            // Without a container the call does nothing and keeps any views bound earlier.
            if (container != null) {
                checkBox = container!!.findViewById(R.id.fragment_visualization_help_ar_loading_checkbox)
                buttonView = container!!.findViewById(R.id.fragment_visualization_help_ar_loading_button)
                waitingView = container!!.findViewById(R.id.fragment_visualization_help_ar_loading_waiting)
            }
        }
    }
}
