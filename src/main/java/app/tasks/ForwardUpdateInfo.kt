/*
 * Passes the store's update info on to the owner's updateCallback, logging first.
 */
package app.tasks

import com.google.android.play.core.appupdate.AppUpdateInfo

class ForwardUpdateInfo(val owner: StoreUpdateListener) : (AppUpdateInfo) -> Unit {

    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        StoreUpdateListener.log("Will transmit update info")
        // The callback is read at call time, so if it is null the info is dropped.
        owner.updateCallback?.invoke(appUpdateInfo)
    }
}
