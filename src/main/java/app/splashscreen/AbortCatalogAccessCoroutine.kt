/*
 * Ends catalog access by resetting the app parameters. It then reports the error, or success if
 * there is none, to the owner's callback, and finishes the owner.
 */
package app.splashscreen

import diagnostics2.ErrorReport
import app.settings.AppParameters

class AbortCatalogAccessCoroutine(
    private val error: Throwable?,
    private val owner: SplashscreenCatalogAccess,
) {
    fun run() {
        AppParameters.reset(false)
        if (error != null) owner.callback.handle(ErrorReport.fromThrowable(error).state) else owner.callback.onSuccess()
        owner.finish()
    }
}
