/*
 * Hands the throwable to the given reporter as a report built with withMessage.
 */
package app.configurator3

import diagnostics2.ErrorReport
import diagnostics2.ReportHandler as AppErrorReporter

class ThrowableLogAction(private val logger: AppErrorReporter) : (Throwable) -> Unit {
    override fun invoke(input: Throwable) {
        logger.handle(ErrorReport.withMessage(input).report)
    }
}
