package com.talrerel.quadenix.android.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.api.calls.ApiServiceProvider
import app.cacheservice.CacheServiceConnection
import app.data.row.DataLayerRegistry
import app.error.RetryTimeoutException
import app.error2.ConfigException
import app.settings.AppParameters
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import network.BackendUrl
import network.ReplacementServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.nio.file.Files
import java.time.Duration

/**
 * The catalog download as the splash screen runs it: the credentials are stored, the cache service is
 * bound and asked to download; it signs in against the replacement server of stubs/server and fills
 * the SQLite cache, which the app's own queries read back. Then the update, the logout and the
 * sign-in errors, through the same service.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogDownloadTest {

    /** The splash screen's side of the cache service: what the service reported. */
    private class Client {
        val connection = CacheServiceConnection()
        var finished = false
        var stopped = false
        val errors = ArrayList<Pair<Throwable?, Boolean>>()
        val service get() = connection.service!!
    }

    private fun connect(login: String = LOGIN, password: String = PASSWORD): Client {
        val app = RuntimeEnvironment.getApplication()
        // The device has room for the files.
        ShadowStatFs.registerStats(Model.files().directoryFor(DirectoryType.SERVER_DATA), 100_000, 100_000, 100_000)
        AppParameters.preferences.edit().putString("LOGIN", login).putString("PASSWORD", password).apply()
        val service = Robolectric.buildService(CacheService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CacheService::class.java), service.get().onBind(Intent()))
        val client = Client()
        client.connection.listener = object : CacheServiceConnection.Listener {
            override fun onServiceConnected() = Unit
            override fun onDownloadStarted() = Unit
            override fun onError(e: Throwable?, tryAnyway: Boolean) { client.errors.add(e to tryAnyway) }
            override fun onStepStarted(title: String?, text: String?, stepIndex: Int) = Unit
            override fun onDownloadFinished() { client.finished = true }
            override fun onProgress(title: String?, text: String?, progressValue: Int) = Unit
            override fun onDownloadStopped() { client.stopped = true }
        }
        client.connection.isBound = app.bindService(
            Intent(app, CacheService::class.java), client.connection.serviceConnection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        return client
    }

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(120).toNanos()
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun download(client: Client, mode: SplashscreenDownloadMode) {
        client.finished = false
        client.service.startDownload(mode.name)
        awaitUntil { client.finished || client.errors.isNotEmpty() }
        client.errors.firstOrNull()?.let { throw AssertionError("The download failed", it.first) }
        assertTrue("The download did not end", client.finished)
    }

    private fun children() = DataLayerRegistry.categoryData.childrenFlow(
        DataLayerRegistry.categoryData.rootCategoriesFlow().toList().blockingGet()[0]).toList().blockingGet()

    @Test
    fun signInAndDownloadFillTheCache() {
        download(connect(), SplashScreenActivity.defaultDownloadMode())

        assertEquals(1L, DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!.id)
        val roots = DataLayerRegistry.categoryData.rootCategoriesFlow().toList().blockingGet()
        assertEquals(listOf(1L), roots.map { it.id() })
        assertEquals(listOf(2L, 3L), children().map { it.id() })
        // The files that the documents point at were fetched too.
        assertTrue(File(Model.files().directoryFor(DirectoryType.SERVER_DATA)).walk().any { it.isFile && it.length() > 0 })
    }

    @Test
    fun updateAppliesTheServerChanges() {
        val client = connect()
        download(client, SplashScreenActivity.defaultDownloadMode())
        // The backend renames category 2 and drops category 3.
        val table = File(data, "tables/categories.json")
        val original = table.readText()
        try {
            val rows: MutableList<MutableMap<String, Any?>> =
                Gson().fromJson(original, object : TypeToken<MutableList<MutableMap<String, Any?>>>() {}.type)
            val renamed = rows.first { it["id"] == 2.0 }
            @Suppress("UNCHECKED_CAST")
            (renamed["translations"] as Map<String, MutableMap<String, Any?>>).values.forEach { it["name"] = "Renamed" }
            renamed["updated_at"] = System.currentTimeMillis() / 1000 + 3600
            rows.removeAll { it["id"] == 3.0 }
            table.writeText(Gson().toJson(rows))

            download(client, SplashscreenDownloadMode.FORCE_UPDATE)
        } finally {
            table.writeText(original)
        }
        assertEquals(listOf(2L to "Renamed"), children().map { it.id() to it.name() })
    }

    @Test
    fun logoutClearsTheCacheAndTheUser() {
        val client = connect()
        download(client, SplashScreenActivity.defaultDownloadMode())
        // As the splash screen's logout: the flag asks the service to log out, clearing the cache.
        client.connection.setServiceFlag(object : ReportHandler {
            override fun handle(report: ErrorReport.ReportState) = throw AssertionError(report.toString())
        }, true)
        awaitUntil { client.stopped }
        assertTrue("The logout did not end", client.stopped)
        assertFalse(client.service.isLogoutPending)
        assertNull(AppParameters.getLogin())
        assertNull(ApiServiceProvider.session!!.token)
        assertNull(DataLayerRegistry.catalogData.findPrimaryCatalog(false))
    }

    @Test
    fun wrongPasswordIsReportedAndDropped() {
        val client = connect(password = "not-the-password")
        AppParameters.setBooleanParameter(RuntimeEnvironment.getApplication(), "FULL_DOWNLOAD", true)
        client.service.startDownload(SplashScreenActivity.defaultDownloadMode().name)
        awaitUntil { client.errors.isNotEmpty() }
        // A fatal error; the password is forgotten, so the splash screen asks for it again.
        val (error, fatal) = client.errors.first()
        assertTrue(error.toString(), error is ConfigException && fatal)
        assertEquals(LOGIN, AppParameters.getLogin())
        assertNull(AppParameters.getPassword())
    }

    @Test
    fun unreachableServerIsRetried() {
        val client = connect()
        AppParameters.setBooleanParameter(RuntimeEnvironment.getApplication(), "FULL_DOWNLOAD", true)
        val origin = System.getProperty(BackendUrl.PROPERTY)
        // Nothing listens on port 1.
        System.setProperty(BackendUrl.PROPERTY, "http://127.0.0.1:1")
        try {
            client.service.startDownload(SplashScreenActivity.defaultDownloadMode().name)
            awaitUntil { client.errors.isNotEmpty() }
        } finally {
            System.setProperty(BackendUrl.PROPERTY, origin)
            client.service.stopDownloadFromBinder(false)
        }
        // Not fatal: the service counts down to a new try and keeps the credentials.
        val (error, fatal) = client.errors.first()
        assertTrue(error.toString(), error is RetryTimeoutException && (error as RetryTimeoutException).retryCount == 10 && !fatal)
        assertEquals(LOGIN, AppParameters.getLogin())
    }

    companion object {
        private const val LOGIN = "demo@quadenix.test"
        private const val PASSWORD = "demo-password"
        private lateinit var server: Process
        /** A copy of the server's data, which a test may change. */
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startServer() {
            data = Files.createTempDirectory("server-data").toFile()
            File("stubs/server/data").copyRecursively(data)
            server = ReplacementServer.start(data.path)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            ReplacementServer.stop(server)
            data.deleteRecursively()
        }
    }
}
