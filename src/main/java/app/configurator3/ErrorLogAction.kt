/*
 * Hands the throwable to the given reporter as a silent report and does nothing else.
 */
package app.configurator3

import diagnostics2.ErrorReport
import diagnostics2.ReportHandler as AppErrorReporter

class ErrorLogAction(private val logger: AppErrorReporter) : (Throwable) -> Unit {
    override fun invoke(input: Throwable) {
        logger.handle(ErrorReport.silentReport(input).report)
    }
}
