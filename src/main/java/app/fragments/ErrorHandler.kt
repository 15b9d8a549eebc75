package app.fragments

import app.deeplink.getActivityString
import com.talrerel.quadenix.android.acova.R
import diagnostics2.ErrorReport

/**
 * Displays a generic error message when an error occurs.
 * @property screen The associated [CartController].
 */
class ErrorHandler(private val screen: CartController) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Throws if the screen has no activity.
        val activity = screen.activity!!
        val report = ErrorReport.writer
            .displayed(throwable)
        val message = screen.getActivityString(R.string.error_generic)
        val content = report.state
        // The user always sees the generic string rather than a message taken from the throwable.
        content.message = message
        activity.handle(content)
    }
}
