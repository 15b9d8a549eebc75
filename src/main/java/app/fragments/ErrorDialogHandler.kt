/*
 * Reports a failure through the project controller's activity, replacing the report's message with
 * the generic error string. It throws if no activity is bound.
 */
package app.fragments

import app.deeplink.getActivityString
import com.talrerel.quadenix.android.acova.R
import diagnostics2.ErrorReport

internal class ErrorDialogHandler(
    val fragment: ProjectController
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        fragment
            .activity!!
            .handle(
                ErrorReport.fromThrowable(it).state.apply {
                    message = fragment.getActivityString(R.string.error_generic)
                }
            )
    }
}
