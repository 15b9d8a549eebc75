/*
 * Adapts a BaseActivity into a one-argument function that passes each report state to the
 * activity's handle method.
 */
package app.deeplink

import com.talrerel.quadenix.android.activities.BaseActivity
import diagnostics2.ErrorReport

class ActivityErrorHandler(
    private val activity: BaseActivity
) : Function1<ErrorReport.ReportState, Unit> {
    override operator fun invoke(error: ErrorReport.ReportState) {
        activity.handle(error)
    }
}
