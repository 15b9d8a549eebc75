/*
 * Turns a Throwable into a displayed ErrorReport and hands its state to the recap controller's
 * activity, which must be attached.
 */
package app.fragments

import diagnostics2.ErrorReport

internal class ErrorDisplayer(private val controller: RecapController) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        controller.activity!!.handle(ErrorReport.writer.displayed(error).state)
    }
}
