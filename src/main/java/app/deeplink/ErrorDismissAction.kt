package app.deeplink

import com.talrerel.quadenix.core.controller.error.ErrorBuilder

/**
 * Stateless singleton; each call only reports the error it receives.
 */
object ErrorDismissAction : Function1<ErrorBuilder.TalrerelError, Unit> {
    override operator fun invoke(error: ErrorBuilder.TalrerelError) {
        error.report()
    }
}
