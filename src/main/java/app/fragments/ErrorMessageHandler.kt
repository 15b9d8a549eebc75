/*
 * Reports a recap failure as a displayed error and passes its state to the host activity.
 */
package app.fragments

import diagnostics2.ErrorReport

class ErrorMessageHandler(private val host: RecapController) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        host.activity!!.handle(ErrorReport.writer.displayed(t).state)
    }
}
