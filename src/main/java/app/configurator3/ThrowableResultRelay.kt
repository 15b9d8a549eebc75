package app.configurator3

import diagnostics2.ReportHandler as DependencyContainer
import diagnostics2.ErrorReport

/**
 * Reports the error silently and hands the result to the listener.
 */
internal class ThrowableResultRelay(private val resultListener: DependencyContainer) : (Throwable) -> Unit {
    /**
     * The listener receives the silent report's state, not the throwable itself.
     */
    override fun invoke(error: Throwable) {
        resultListener.handle(ErrorReport.silentReport(error).state)
    }
}
