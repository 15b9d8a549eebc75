package app.deeplink

import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.core.controller.error.ErrorBuilder

/**
 * Lets the activity's own onError handle each error it is given.
 */
class ActivityErrorHandler(
    private val activity: BaseActivity
) : Function1<ErrorBuilder.TalrerelError, Unit> {
    override operator fun invoke(error: ErrorBuilder.TalrerelError) {
        activity.onError(error)
    }
}
