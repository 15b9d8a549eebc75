/*
 * Saves the chosen adapter position as the overlay mode option, using the host's activity as the
 * context.
 */
package app.fragments

import android.view.View
import android.widget.AdapterView
import app.screenshot.modes.OverlayModeSettings

class TabSelectionListener(private val host: SettingsController) :
    AdapterView.OnItemSelectedListener {
    /**
     * When nothing is selected, the saved option stays unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        index: Int,
        l: Long
    ) {
        // The position is stored as it is, and host.activity!! throws if the host is detached.
        OverlayModeSettings.saveOption(
            host.activity!!,
            index
        )
    }
}
