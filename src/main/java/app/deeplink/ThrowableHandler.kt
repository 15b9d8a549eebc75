/*
 * Each throwable, possibly null, goes to ErrorReport's silent reporter, and the resulting state is
 * passed to the callback.
 */
package app.deeplink

import diagnostics2.ErrorReport

/**
 * Throwable Handler
 */
internal class ThrowableHandler(
    private val callback: (ErrorReport.ReportState?) -> Unit,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        this.callback.invoke(
            ErrorReport.writer.silentReport(e).state,
        )
    }
}
