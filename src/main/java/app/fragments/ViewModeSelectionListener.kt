package app.fragments

import android.view.View
import android.widget.AdapterView
import app.settings.AppParameters
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/*
 * Reads the currently selected item in the view modes spinner(dropdown) and updates AppParameters.
 */
class ViewModeSelectionListener(
    private val arAvailable: Boolean,
    private val controller: SettingsController
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Position 1 gives AR only when arAvailable is true; otherwise it gives VIEWER, the same
        // as position 2. Position 0 and any other position give SERVER_DEFAULT.
        val chosenMode: Mode3d = when (position) {
            1 -> if (arAvailable) Mode3d.AR else Mode3d.VIEWER
            2 -> Mode3d.VIEWER
            0 -> Mode3d.SERVER_DEFAULT
            else -> Mode3d.SERVER_DEFAULT
        }
        // The mode's server value is stored, not the position, and it needs an attached activity.
        AppParameters.setStringParameter(
            controller.activity!!,
            "VISUALIZATION_MODE",
            chosenMode.serverValue()
        )
    }

    /**
     * Leaves the stored VISUALIZATION_MODE unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>) = Unit
}
