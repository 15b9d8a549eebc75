/*
 * Handles a tap on the report button by dispatching the report-possibilities action. It chooses
 * the detailed variant when reportDetailedSwitch is checked, and the plain one otherwise.
 */
package app.fragments.actions

import android.view.View
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment

class ReportPossibilitiesClickListener(private val fragment: ScreenshotatorFragment) :
	View.OnClickListener {
	override fun onClick(v: View) {
		fragment.withView<ScreenshotatorFragment.ScreenshotatorHolder> {
			AppController.getChooserState().dispatch(
				if (reportDetailedSwitch.isChecked) ActionDispatcher.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED
				else ActionDispatcher.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL
			)
		}
	}
}
