/*
 * Wraps each Throwable in a silent ErrorReport and hands its report to the ReportHandler.
 */
package app.deeplink

import diagnostics2.ErrorReport
import diagnostics2.ReportHandler

class ErrorResultHandler(private val handler: ReportHandler) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        handler.handle(ErrorReport.silentReport(e).report)
    }
}
