/*
 * Reports a failure through the part chooser's activity, clears the needsReload flag and then runs
 * the given callback. It needs a bound activity.
 */
package app.fragments

import diagnostics2.ErrorReport

internal class ErrorCallbackHandler(
    val fragment: PartChooserController,
    val callback: () -> Unit
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        fragment.activity!!.handle(ErrorReport.fromThrowable(it).state)
        fragment.data().needsReload = false
        callback()
    }
}
