/*
 * Reports the throwable silently through the app's report handler, then runs an
 * ErrorRecoveryHandler carrying the same throwable on the controller.
 */
package app.configurator3

import app.configurator2.AppController
import diagnostics2.ErrorReport

class ErrorDisplayHandler(private val controller: ScreenshotController) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppController.getReportHandler().handle(ErrorReport.silentReport(it).report)
        controller.run(ErrorRecoveryHandler(cause = it))
    }
}
