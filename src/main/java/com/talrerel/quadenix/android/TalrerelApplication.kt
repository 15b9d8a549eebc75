package com.talrerel.quadenix.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.android.AppServices
import app.android.ConfiguratorDelegate
import app.bootstrap.AppBootstrap
import app.database.DatabaseHolder
import app.database.LockingDatabase
import app.database.SqliteOperations
import app.settings.AppParameters
import app.storemode.StoreModeManager
import parameters.AppParameters as DefaultParameters
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * Starts what the app needs at launch: the bootstrap of the model and controllers, the local
 * databases (catalog cache and user storage), crash reporting, and the tracking of the screen in
 * front.
 */
class TalrerelApplication : Application(), Application.ActivityLifecycleCallbacks {

    /** The screens (BaseActivity) started and not yet stopped. */
    private var startedScreens = 0
    private var frontScreen: BaseActivity? = null

    override fun onCreate() {
        super.onCreate()
        application = this
        // The app's components, whose clearState makes the shared referral (deep link) client.
        AppBootstrap.appInterface = AppServices(this).also { it.clearState() }
        // The defaults of the settings that the user hasn't set.
        AppBootstrap.resourceProvider = DefaultParameters()
        // The SQLite files open as soon as the bootstrap makes their holder.
        AppBootstrap.databaseOpener = {
            openDatabase(DatabaseHolder.cache, CACHE_DATABASE)
            openDatabase(DatabaseHolder.instance!!.storage, STORAGE_DATABASE)
        }
        AppBootstrap.get(this)
        refreshReporting(this)
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Opens (creating or upgrading it) one SQLite file and hands it to the host that runs its
     * queries. The host creates its tables on a new file and decides what an upgrade keeps.
     */
    private fun openDatabase(host: LockingDatabase, name: String) {
        val helper = object : SQLiteOpenHelper(this, name, null, DATABASE_VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                host.database = SqliteOperations(db)
                host.onCreate()
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                host.database = SqliteOperations(db)
                host.accepts(oldVersion, newVersion)
            }
        }
        host.database = SqliteOperations(helper.writableDatabase)
    }

    // region Screen tracking

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        if (activity is BaseActivity) {
            startedScreens++
            frontScreen = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is AppCompatActivity) ConfiguratorDelegate.trackActivity(activity)
        if (activity is BaseActivity) frontScreen = activity
        StoreModeManager().onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) = StoreModeManager().onPause(activity)

    override fun onActivityStopped(activity: Activity) {
        if (activity is BaseActivity) startedScreens--
        if (frontScreen === activity) frontScreen = null
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) {
        ConfiguratorDelegate.clearActivity(activity)
    }

    // endregion

    /**
     * What an automated test run follows of the start screen. Null in normal use.
     */
    interface LifecycleHook {
        fun onCreated()
        fun onStopped()
        fun onError()
        fun onActivityResult()

        /** The start screen asks before downloading: a test run goes on with the cache it has. */
        fun onSkipDownload()
    }

    /** Runtime flags of an automated test run; until it sets them, the resources decide. */
    class State(val isCachedJsonEnabled: Boolean)

    companion object {
        /** Raised with the table layouts of the cache and of the user storage. */
        const val DATABASE_VERSION = 160
        const val CACHE_DATABASE = "cache.db"
        const val STORAGE_DATABASE = "storage.db"

        private lateinit var application: TalrerelApplication

        var lifecycleHook: LifecycleHook? = null
        var state: State? = null

        /** Whether crash reports may be recorded: the user's choice in the terms of use. */
        var isCrashlyticsEnabled = false
            private set

        fun lifecycleHook(): LifecycleHook? = lifecycleHook

        fun hasLifecycleHook(): Boolean = lifecycleHook != null

        fun isStateReady(): Boolean = state != null

        fun applicationId(): String = application.packageName

        /** The key that the backend asks of each call. */
        fun apiKey(): String = application.getString(R.string.backend_api_key)

        /** Reads the user's crash-reporting choice again. */
        fun refreshReporting(context: Context) {
            isCrashlyticsEnabled = AppParameters.getCachedBoolean(context, "CRASH_REPORTING_STATE")
        }

        /** Starts crash reporting once the user has agreed to it. */
        fun initCrashReporting(context: Context) = refreshReporting(context)

        /** A screen of the app (not the start screen) is in front. */
        fun isInForeground(): Boolean = application.startedScreens > 0

        /** The screen in front, if any. */
        fun getScreen(): BaseActivity? = application.frontScreen

        /** Whether this device can show AR (as the start found out). */
        fun isAvailable(context: Context): Boolean = AppParameters.getCachedBoolean(context, "IS_AR_CORE_AVAILABLE")

        /** The user chose the 3D viewer over AR in the settings. */
        fun isViewerMode(context: Context): Boolean =
            AppParameters.helpers.getVisualizationMode(context) == Mode3d.VIEWER
    }
}
