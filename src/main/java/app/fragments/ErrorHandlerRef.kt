/*
 * Forwards an already built ErrorReport state, unchanged, to the handle method of the given
 * BaseActivity.
 */
package app.fragments

import com.talrerel.quadenix.android.activities.BaseActivity
import diagnostics2.ErrorReport

internal class ErrorHandlerRef(private val receiver: BaseActivity) : (ErrorReport.ReportState) -> Unit {
    override fun invoke(error: ErrorReport.ReportState) {
        receiver.handle(error)
    }
}
