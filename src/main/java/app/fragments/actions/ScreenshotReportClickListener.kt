package app.fragments.actions

import app.ui.callback.ActionDispatcher
import android.view.View
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment
import app.configurator2.AppController

/**
 * [View.OnClickListener] that requests the report of the current possibilities, detailed when the
 * detailed switch is checked.
 */
class ScreenshotReportClickListener(val fragment: ScreenshotatorFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        fragment.withView<ScreenshotatorFragment.ScreenshotatorHolder> {
            // The switch is read at click time, so each click dispatches the report variant
            // matching the switch's current state.
            AppController.getChooserState()
                .dispatch(
                    if (reportDetailedSwitch.isChecked) ActionDispatcher.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED else ActionDispatcher.Action.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT
                )
        }
    }
}
