/*
 * Reports the error silently and passes the report's state to the handler held as resultListener.
 */
package app.configurator3

import diagnostics2.ReportHandler as DependencyContainer
import diagnostics2.ErrorReport

internal class ThrowableResultForwarder(val resultListener: DependencyContainer) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        resultListener.handle(ErrorReport.silentReport(error).state)
    }
}
