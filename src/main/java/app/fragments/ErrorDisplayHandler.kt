/*
 * Reports the throwable silently and passes the report state to the activity's handle.
 */
package app.fragments

import diagnostics2.ErrorReport

class ErrorDisplayHandler(private val controller: HomeController) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = controller.activity!!.handle(ErrorReport.writer.silentReport(throwable).state)
}
