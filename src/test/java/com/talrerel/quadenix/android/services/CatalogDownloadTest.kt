package com.talrerel.quadenix.android.services

import app.api.calls.ApiServiceProvider
import app.data.row.DataLayerRegistry
import app.error.RetryTimeoutException
import app.error2.ConfigException
import app.settings.AppParameters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.quadenix.android.services.CacheServiceClient.Companion.awaitUntil
import com.talrerel.quadenix.android.services.CacheServiceClient.Companion.subcategories
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The catalog download as the splash screen runs it: the credentials are stored, the cache service is
 * bound and asked to download; it signs in against the replacement server of stubs/server and fills
 * the SQLite cache, which the app's own queries read back. Then the update, the logout and the
 * sign-in errors, through the same service.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogDownloadTest {

    private fun connect(password: String = PASSWORD) = CacheServiceClient(LOGIN, password).bind()

    @Test
    fun signInAndDownloadFillTheCache() {
        connect().download(SplashScreenActivity.defaultDownloadMode())

        assertEquals(1L, DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!.id)
        val roots = DataLayerRegistry.categoryData.rootCategoriesFlow().toList().blockingGet()
        assertEquals(listOf(1L), roots.map { it.id() })
        assertEquals(listOf(2L, 3L, 4L, 5L), subcategories().map { it.id() })
        // The files that the documents point at were fetched too.
        assertTrue(File(Model.files().directoryFor(DirectoryType.SERVER_DATA)).walk().any { it.isFile && it.length() > 0 })
    }

    @Test
    fun updateAppliesTheServerChanges() {
        val client = connect()
        client.download(SplashScreenActivity.defaultDownloadMode())
        // The backend renames category 2 and drops category 3.
        val table = File(server.data, "tables/categories.json")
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

            client.download(SplashscreenDownloadMode.FORCE_UPDATE)
        } finally {
            table.writeText(original)
        }
        assertEquals(listOf(2L to "Renamed", 4L to "Made to measure", 5L to "Custom project"), subcategories().map { it.id() to it.name() })
    }

    @Test
    fun logoutClearsTheCacheAndTheUser() {
        val client = connect()
        client.download(SplashScreenActivity.defaultDownloadMode())
        // As the splash screen's logout: the flag asks the service to log out, clearing the cache.
        client.connection.setServiceFlag(object : ReportHandler {
            override fun handle(report: ErrorReport.ReportState) = throw AssertionError(report.toString())
        }, true)
        awaitUntil { client.stopped }
        assertTrue("The logout did not end", client.stopped)
        assertFalse(client.binder.isLogoutPending)
        assertNull(AppParameters.getLogin())
        assertNull(ApiServiceProvider.session!!.token)
        assertNull(DataLayerRegistry.catalogData.findPrimaryCatalog(false))
    }

    @Test
    fun wrongPasswordIsReportedAndDropped() {
        val client = connect(password = "not-the-password")
        // As the splash screen's login button.
        AppParameters.setBooleanParameter(RuntimeEnvironment.getApplication(), "FULL_DOWNLOAD", true)
        client.binder.startDownload(SplashScreenActivity.defaultDownloadMode().name)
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
            client.binder.startDownload(SplashScreenActivity.defaultDownloadMode().name)
            awaitUntil { client.errors.isNotEmpty() }
        } finally {
            System.setProperty(BackendUrl.PROPERTY, origin)
            client.binder.stopDownloadFromBinder(false)
        }
        // Not fatal: the service counts down to a new try and keeps the credentials.
        val (error, fatal) = client.errors.first()
        assertTrue(error.toString(), error is RetryTimeoutException && error.retryCount == 10 && !fatal)
        assertEquals(LOGIN, AppParameters.getLogin())
    }

    companion object {
        private const val LOGIN = "demo@quadenix.test"
        private const val PASSWORD = "demo-password"
        private lateinit var server: ReplacementServer.OnDataCopy

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ReplacementServer.OnDataCopy()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }
}
