/*
 * Saves the selected spinner position as the dimension-mode option through the settings
 * controller's activity. Clearing the selection does nothing.
 */
package app.fragments

import android.view.View
import android.widget.AdapterView
import app.screenshot.modes.DimensionModeSettings

internal class SpinnerItemSelectionListener(
    val fragment: SettingsController
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        DimensionModeSettings.saveOption(fragment.activity!!, position)
    }

    override fun onNothingSelected(parent: AdapterView<*>) = Unit
}
