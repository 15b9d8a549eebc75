/*
 * Function wrapper that passes any throwable straight to the opening manager's reportError method.
 */
package app.deeplink

import com.talrerel.quadenix.android.util.AppOpeningManager

class OpeningErrorReporter(
    private val manager: AppOpeningManager
) : Function1<Throwable, Unit> {
    override operator fun invoke(throwable: Throwable) {
        manager.reportError(throwable)
    }
}
