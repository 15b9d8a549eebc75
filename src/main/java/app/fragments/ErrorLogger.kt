/*
 * Reports the Throwable through silentReport and passes the resulting state to the project
 * controller's activity.
 */
package app.fragments

import diagnostics2.ErrorReport

internal class ErrorLogger(private val controller: ProjectController) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        controller.activity!!.handle(ErrorReport.writer.silentReport(error).state)
    }
}
