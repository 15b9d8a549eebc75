/*
 * Lets the splash screen activity act as a ReportHandler, so each error report passed in goes to
 * resetAndReportError.
 */
package app.splashscreen

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler

class ActivityErrorHandler(
    private val activity: SplashScreenActivity,
) : ReportHandler {
    override fun handle(error: ErrorReport.ReportState) {
        activity.resetAndReportError(error)
    }
}
