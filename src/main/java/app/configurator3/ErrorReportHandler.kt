/*
 * Reports the throwable silently through the app's report handler, then runs OperationRefresher,
 * which only resets the presenter. Unlike ErrorRecoveryHandler, it logs nothing to the scripts.
 */
package app.configurator3

import diagnostics2.ErrorReport
import app.configurator2.AppController

/**
 * Log exceptions and reset the chooser.
 */
class ErrorReportHandler(private val controller: ScreenshotController) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppController.getReportHandler().let { reportHandler ->
            reportHandler.handle(ErrorReport.silentReport(it).report)
        }
        controller.run(OperationRefresher)
    }
}
