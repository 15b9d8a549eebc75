package deeplink

import android.app.Activity
import app.configurator.DisposableRegistry
import com.talrerel.quadenix.android.util.AppOpeningManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable

/**
 * Runs the app start as an opening of the opener queue, so clearing the queue (a newer opening)
 * cancels a start that has not run yet. Off unless a start handler is turned on.
 */
object DeepLinkHandler {
    @Volatile
    var enabled = false

    fun run(queue: DisposableRegistry, action: AppStartAction, activity: Activity) {
        queue.add(
            "AppStartOpener",
            Completable.fromAction {
                when (action) {
                    AppStartAction.DEFAULT -> AppOpeningManager.startOpening(activity)
                }
            }.subscribeOn(AndroidSchedulers.mainThread()).subscribe(),
        )
    }
}
