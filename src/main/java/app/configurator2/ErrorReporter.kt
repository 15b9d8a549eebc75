package app.configurator2

import diagnostics2.ErrorReport

/**
 * Reports core errors to the app implementation.
 */
object ErrorReporter : (Throwable) -> Unit {
    override fun invoke(errorState: Throwable) {
        // Relies on AppController.instance being set; otherwise settings throws
        // NullPointerException.
        AppController.settings.report(
            ErrorReport.writer.wrap(errorState).state
        )
    }
}
