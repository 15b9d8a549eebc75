package app.fragments

import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.core.controller.error.ErrorBuilder

internal class ErrorHandlerRef(private val receiver: BaseActivity) : (ErrorBuilder.TalrerelError) -> Unit {
    override fun invoke(error: ErrorBuilder.TalrerelError) {
        // Passes an already built error to the activity unchanged.
        receiver.onError(error)
    }
}
