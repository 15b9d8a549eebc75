package com.talrerel.quadenix.android.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.cacheservice.CacheServiceConnection
import app.data.row.DataLayerRegistry
import app.settings.AppParameters
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import network.ReplacementServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import java.io.File
import java.time.Duration

/**
 * The catalog download as the splash screen runs it: the credentials are stored, the cache service is
 * bound and asked to download; it signs in against the replacement server of stubs/server and fills
 * the SQLite cache, which the app's own queries read back.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogDownloadTest {

    @Test
    fun signInAndDownloadFillTheCache() {
        val app = RuntimeEnvironment.getApplication()
        // The device has room for the files.
        ShadowStatFs.registerStats(Model.files().directoryFor(DirectoryType.SERVER_DATA), 100_000, 100_000, 100_000)
        AppParameters.preferences.edit().putString("LOGIN", LOGIN).putString("PASSWORD", PASSWORD).apply()
        val service = Robolectric.buildService(CacheService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CacheService::class.java), service.get().onBind(Intent()))
        var finished = false
        var failure: Throwable? = null
        val connection = CacheServiceConnection()
        connection.listener = object : CacheServiceConnection.Listener {
            override fun onServiceConnected() = Unit
            override fun onDownloadStarted() = Unit
            override fun onError(e: Throwable?, tryAnyway: Boolean) {
                failure = failure ?: e ?: IllegalStateException("download error")
            }
            override fun onStepStarted(title: String?, text: String?, stepIndex: Int) = Unit
            override fun onDownloadFinished() { finished = true }
            override fun onProgress(title: String?, text: String?, progressValue: Int) = Unit
            override fun onDownloadStopped() = Unit
        }
        connection.isBound = app.bindService(
            Intent(app, CacheService::class.java), connection.serviceConnection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        connection.service!!.startDownload(SplashScreenActivity.defaultDownloadMode().name)

        val end = System.nanoTime() + Duration.ofSeconds(120).toNanos()
        while (!finished && failure == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        failure?.let { throw AssertionError("The download failed", it) }
        assertTrue("The download did not end", finished)

        assertEquals(1L, DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!.id)
        val roots = DataLayerRegistry.categoryData.rootCategoriesFlow().toList().blockingGet()
        assertEquals(listOf(1L), roots.map { it.id() })
        assertEquals(listOf(2L, 3L), DataLayerRegistry.categoryData.childrenFlow(roots[0]).toList().blockingGet().map { it.id() })
        // The files that the documents point at were fetched too.
        assertTrue(File(Model.files().directoryFor(DirectoryType.SERVER_DATA)).walk().any { it.isFile && it.length() > 0 })
    }

    companion object {
        private const val LOGIN = "demo@quadenix.test"
        private const val PASSWORD = "demo-password"
        private lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ReplacementServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            ReplacementServer.stop(server)
        }
    }
}
