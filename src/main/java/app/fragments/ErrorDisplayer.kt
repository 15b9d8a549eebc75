package app.fragments

import com.talrerel.quadenix.core.controller.error.ErrorBuilder

internal class ErrorDisplayer(private val controller: RecapController) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Shows the error through the activity, so an attached activity is required.
        controller.activity!!.onError(ErrorBuilder.displayed(error).type)
    }
}
