/*
 * Reports the error silently and hands the resulting report state to the private resultListener
 * handler.
 */
package app.configurator3

import diagnostics2.ReportHandler as DependencyContainer
import diagnostics2.ErrorReport

internal class ThrowableResultPoster(private val resultListener: DependencyContainer) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        resultListener.handle(ErrorReport.silentReport(error).state)
    }
}
