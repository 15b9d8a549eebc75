/*
 * Sends a chooser failure to a silent error report and passes the resulting state to the host
 * activity's handle.
 */
package app.fragments

import diagnostics2.ErrorReport

class ChooserErrorHandler(private val host: PartChooserController) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        host.activity!!.handle(ErrorReport.writer.silentReport(t).state)
    }
}
