/*
 * Wraps any throwable in a report built with ErrorReport.writer and passes it to settings.report,
 * so it can serve wherever a (Throwable) -> Unit callback is expected.
 */
package app.configurator3

import app.configurator2.ConfiguratorSettings
import diagnostics2.ErrorReport

class ErrorReporter(
    private val settings: ConfiguratorSettings,
) : (Throwable) -> Unit {
    override operator fun invoke(throwable: Throwable) {
        settings.report(
            ErrorReport.writer
                .withThrowable(throwable)
                .state,
        )
    }
}
