/*
 * Singleton function that calls send on each report state it receives.
 */
package app.deeplink

import diagnostics2.ErrorReport

object ErrorDismissAction : Function1<ErrorReport.ReportState, Unit> {
    override operator fun invoke(error: ErrorReport.ReportState) {
        error.send()
    }
}
