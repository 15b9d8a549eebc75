package com.talrerel.quadenix.android.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.cacheservice.CacheServiceConnection
import app.data.row.DataLayerRegistry
import app.settings.AppParameters
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.server.Category
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/**
 * The splash screen's side of the cache service in the tests: stores the credentials, creates and
 * binds the service as the splash screen does, and records what the service reports.
 */
internal class CacheServiceClient(login: String, password: String) {
    val connection = CacheServiceConnection()
    var finished = false
    var stopped = false
    val errors = ArrayList<Pair<Throwable?, Boolean>>()
    val service: CacheService
    val binder get() = connection.service!!

    init {
        val app = RuntimeEnvironment.getApplication()
        // The device has room for the files.
        ShadowStatFs.registerStats(Model.files().directoryFor(DirectoryType.SERVER_DATA), 100_000, 100_000, 100_000)
        AppParameters.preferences.edit().putString("LOGIN", login).putString("PASSWORD", password).apply()
        service = Robolectric.buildService(CacheService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CacheService::class.java), service.onBind(Intent()))
        connection.listener = object : CacheServiceConnection.Listener {
            override fun onServiceConnected() = Unit
            override fun onDownloadStarted() = Unit
            override fun onError(e: Throwable?, tryAnyway: Boolean) { errors.add(e to tryAnyway) }
            override fun onStepStarted(title: String?, text: String?, stepIndex: Int) = Unit
            override fun onDownloadFinished() { finished = true }
            override fun onProgress(title: String?, text: String?, progressValue: Int) = Unit
            override fun onDownloadStopped() { stopped = true }
        }
    }

    /** Binds as the splash screen does; the tests that start the splash screen let it bind instead. */
    fun bind(): CacheServiceClient {
        val app = RuntimeEnvironment.getApplication()
        connection.isBound = app.bindService(
            Intent(app, CacheService::class.java), connection.serviceConnection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        return this
    }

    fun download(mode: SplashscreenDownloadMode) {
        finished = false
        binder.startDownload(mode.name)
        awaitUntil { finished || errors.isNotEmpty() }
        errors.firstOrNull()?.let { throw AssertionError("The download failed", it.first) }
        assertTrue("The download did not end", finished)
    }

    companion object {
        /** Runs the main thread until [done], two minutes at most. */
        fun awaitUntil(done: () -> Boolean) {
            val end = System.nanoTime() + Duration.ofSeconds(120).toNanos()
            while (!done() && System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
        }

        /** The subcategories of the catalog's first root category, as the app's query reads them. */
        fun subcategories(): List<Category> = DataLayerRegistry.categoryData.childrenFlow(
            DataLayerRegistry.categoryData.rootCategoriesFlow().toList().blockingGet()[0]).toList().blockingGet()
    }
}
