/*
 * Reports each throwable silently and does nothing else with it.
 */
package app.fragments

import diagnostics2.ErrorReport

object ReportOnlyErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ErrorReport.writer.silentReport(error)
    }
}
