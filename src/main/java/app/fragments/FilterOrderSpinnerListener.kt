/*
 * Saves the selected filter order as an integer setting and then deactivates the host's chooser.
 */
package app.fragments

import android.view.View
import android.widget.AdapterView
import app.settings.AppParameters

class FilterOrderSpinnerListener(private val host: SettingsController) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Items must be numeric text; a non-numeric entry throws NumberFormatException before
        // anything is saved or deactivated.
        val value = Integer.parseInt(parent.getItemAtPosition(position).toString())
        AppParameters.setIntParameter(parent.context, "FILTER_ORDER", value)
        host.deactivateChooser()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Ignored
    }
}
