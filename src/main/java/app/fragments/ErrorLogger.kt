package app.fragments

import com.talrerel.quadenix.core.controller.error.ErrorBuilder

internal class ErrorLogger(private val controller: ProjectController) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Reports the error silently instead of displaying it.
        controller.activity!!.onError(ErrorBuilder.silentReport(error).type)
    }
}
