package app.tasks

import android.app.Activity
import android.content.Context
import app.deeplink.getFlavorString
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity

/**
 * Fields are assigned after construction; while activity or appUpdateManager is null, prompts and
 * update requests do nothing.
 */
class StoreUpdateListener : InstallStateUpdatedListener {

    var activity: BaseActivity? = null

    var appUpdateManager: AppUpdateManager? = null

    var updateCallback: UpdateInfoHandler? = null

    /**
     * At the start of [screen]: asks the store for the app's update info, which goes to
     * [UpdateInfoHandler], and follows the installation states here until [stop].
     */
    fun start(screen: BaseActivity) {
        val manager = managerFactory(screen)
        activity = screen
        appUpdateManager = manager
        updateCallback = UpdateInfoHandler(this, screen)
        manager.registerListener(this)
        manager.appUpdateInfo.addOnSuccessListener(SuccessListenerAdapter(ForwardUpdateInfo(this)))
    }

    fun stop() {
        appUpdateManager?.unregisterListener(this)
    }

    override fun onStateUpdate(state: InstallState) {
        // Routes through handleInstallState so a status read from fetched update info can share
        // this path.
        handleInstallState(state.installStatus())
    }

    fun handleInstallState(status: Int) {
        // 11: the update is downloaded and ready to be installed
        if (status == 11) {
            // With no activity attached, the ready status is dropped and no prompt appears.
            activity?.let {
                log("Installation is ready to begin")
                it.displayMessage(
                    getFlavorString(it, R.string.update_available),
                    0,
                    getFlavorString(it, R.string.update_app),
                    action = {
                        appUpdateManager?.completeUpdate()
                    }
                )
            }
        }
    }

    companion object {
        /** Where the app gets its update manager: the Play store's (with no store, no update info comes). */
        var managerFactory: (Context) -> AppUpdateManager = AppUpdateManagerFactory::create

        internal fun log(message: String) {
            println("StoreDistribution : $message")
        }

        fun startUpdate(owner: StoreUpdateListener, activity: Activity, appUpdateInfo: AppUpdateInfo) {
            log("Request an update")
            // Does nothing when no update manager has been assigned to owner.
            owner.appUpdateManager?.startUpdateFlow(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(0))
        }
    }
}
