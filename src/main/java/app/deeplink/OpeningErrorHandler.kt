/*
 * Forwards each throwable to the AppOpeningManager's reportError so it can serve as an error
 * callback.
 */
package app.deeplink

import com.talrerel.quadenix.android.util.AppOpeningManager

class OpeningErrorHandler(private val manager: AppOpeningManager) : Function1<Throwable, Unit> {
    override operator fun invoke(throwable: Throwable) {
        manager.reportError(throwable)
    }
}
