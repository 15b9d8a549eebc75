/*
 * Acts on the store's update info according to its availability code. With code 2, and the update
 * type allowed, it starts the update flow. With code 3, it passes the current install status to
 * the owner.
 */
package app.tasks

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.talrerel.quadenix.android.activities.BaseActivity

class UpdateInfoHandler(val owner: StoreUpdateListener, val activity: BaseActivity) : (AppUpdateInfo) -> Unit {

    override fun invoke(appUpdateInfo: AppUpdateInfo) {
        val info = appUpdateInfo.updateAvailability()
        StoreUpdateListener.log("App Update info : $info")
        // The type is checked with the same defaultOptions(0) that startUpdate passes, so the flow
        // only starts with options already reported as allowed.
        if (info == 2 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0))) {
            StoreUpdateListener.startUpdate(owner, activity, appUpdateInfo)
        } else if (info == 3) {
            // Runs the same check as live state updates, so status 11 brings up the completion
            // message here too.
            owner.handleInstallState(appUpdateInfo.installStatus())
        }
    }
}
