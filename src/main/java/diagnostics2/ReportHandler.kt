package diagnostics2

/** Receives error reports: a screen shows them, a service notifies them. */
interface ReportHandler {
    fun handle(report: ErrorReport.ReportState)

    fun handleError(error: ErrorReport.ReportState) = handle(error)

    fun report(report: ErrorReport.ReportState) = handle(report)

    /** Shows a report where the handler shows its errors; by default, as [handle] does. */
    fun showError(error: ErrorReport) = handle(error.state)
}
