/*
 * Restarts or closes the app after a minute of inactivity in store mode. Pausing an activity keeps
 * a weak reference to it and schedules one shared task on the main looper, replacing any run still
 * pending. Resuming does not cancel that task; it sets a flag that makes the task stop when it
 * runs. When it runs, the task first checks store hours for the resolved mode. Then, if no screen
 * has resumed, it marks store mode in the app parameters and either finishes the activity's
 * affinity or starts the splash screen. All state lives in the companion object, so every manager
 * instance shares it.
 */
package app.storemode

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import app.settings.AppParameters
import app.permission.DisplayUtils.getIntegerResOrDefault
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.core.model.application.Model
import java.lang.ref.WeakReference
import java.util.Calendar

class StoreModeManager {
    internal class InactivityRunnable : Runnable {
        override fun run() {
            val activity = activityRef?.get()
            // Outside store hours the task only clears keep-screen-on and stops. A collected
            // activity skips this check and also the action below.
            if (activity != null && !isStoreOpen(activity)) {
                setKeepScreenOn(activity, false)
                return
            }
            if (isResumed) return
            activity?.let {
                AppParameters.helpers.setStoreMode(activity, true)
                when (resolveStoreMode(activity).killOnInactivity) {
                    true -> it.finishAffinity()
                    else -> SplashScreenActivity.start(activity)
                }
            }
        }

        companion object {
            fun setActivityRef(activityRef: WeakReference<Activity>) {
                this.activityRef = activityRef
            }

            /**
             * Weak, so a paused activity waiting for the task can still be garbage collected.
             */
            private var activityRef: WeakReference<Activity>? = null
        }
    }

    fun onResume(activity: Activity) {
        isResumed = true
        if (!isStoreOpen(activity)) setKeepScreenOn(activity, false)
    }

    /**
     * The screen leaves the front: in store mode, unless a screen resumes first, the inactivity
     * task restarts or closes the app after [INACTIVITY_DELAY].
     */
    fun onPause(activity: Activity) {
        isResumed = false
        InactivityRunnable.setActivityRef(WeakReference(activity))
        mainHandler.removeCallbacks(inactivityTask)
        if (Model.controller().isStoreModeEnabled) mainHandler.postDelayed(inactivityTask, INACTIVITY_DELAY)
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private const val INACTIVITY_DELAY = 60_000L
        private val inactivityTask = InactivityRunnable()
        var isStoreModeOn = false
        private var isResumed = false
        var lastInactiveTime: Long = 0
        private var currentMode: StoreMode? = null

        // Outside store hours (9:00 to 21:00) only when the mode uses them
        private fun isStoreOpen(context: Context): Boolean =
            !resolveStoreMode(context).usesStoreModeHours || Calendar.getInstance()
                .get(Calendar.HOUR_OF_DAY) in 9..20

        private fun setKeepScreenOn(activity: Activity, storeOn: Boolean) {
            if (storeOn) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        /**
         * Reads the store_mode_value integer resource only on the first call and maps it to
         * DEFAULT or CAX, passing NONE as the default. The result is cached in currentMode, and
         * later calls return the cached value.
         */
        fun resolveStoreMode(context: Context): StoreMode = when {
            currentMode != null -> currentMode!!
            else -> getIntegerResOrDefault<StoreMode>(
                context,
                R.integer.store_mode_value,
                mapOf(
                    R.integer.store_mode_default to StoreMode.DEFAULT,
                    R.integer.store_mode_cax to StoreMode.CAX
                ),
                StoreMode.NONE
            ).also { currentMode = it }
        }
    }
}
