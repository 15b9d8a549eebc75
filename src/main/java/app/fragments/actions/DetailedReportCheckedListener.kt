package app.fragments.actions

import android.widget.CompoundButton
import app.settings.AppParameters

/**
 * Stores a switch's state in the app's settings; [kind] picks the setting: 0 the configurator
 * scripts' detailed reports (tools screen), 1 closing the big loading screen (AR waiting dialog),
 * 2 downloading the whole catalog (start screen). [owner] is the screen that set it up.
 */
class DetailedReportCheckedListener(
	@JvmField val owner: Any,
	@JvmField val kind: Int
) : CompoundButton.OnCheckedChangeListener {
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		val key = when (kind) {
			0 -> "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"
			1 -> "CLOSE_BIG_LOADING"
			else -> "DOWNLOAD_ALL_SWITCH"
		}
		AppParameters.setBooleanParameter(buttonView.context, key, isChecked)
	}
}
