package com.talrerel.quadenix.android.services

import analytics.PreferencesStore.PreferenceKey
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.acova.R
import api.cache.ApiManager
import app.cacheservice.CacheServiceConnection
import app.data.row.DataLayerRegistry
import app.settings.AppParameters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import network.ReplacementServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The cached-JSON mode (the catalog read from the JSON files that JSONS lists) and the catalog access
 * chooser that it enables on the splash screen: a user with several catalog accesses picks one, a
 * user with one gets it without a choice.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogAccessTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun cachedJson() {
        // The runtime flag of an automated run, then the endpoints' calls rebuilt as the bootstrap does.
        TalrerelApplication.state = TalrerelApplication.State(true)
        ApiManager.refresh(ApiManager.ApiManagerContext.createDefault())
        // No catalog access chosen yet.
        DataLayerRegistry.preferencesData.putString(PreferenceKey.SELECTED_SECONDARY_USER_ID, null)
        ShadowStatFs.registerStats(Model.files().directoryFor(DirectoryType.SERVER_DATA), 100_000, 100_000, 100_000)
    }

    @After
    fun reset() {
        TalrerelApplication.state = null
    }

    private fun signIn(login: String, password: String): CacheService {
        AppParameters.preferences.edit().putString("LOGIN", login).putString("PASSWORD", password).apply()
        val service = Robolectric.buildService(CacheService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CacheService::class.java), service.onBind(Intent()))
        return service
    }

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(60).toNanos()
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The splash screen with stored credentials asks to download: the chooser comes first. */
    private fun splashStartsDownload(): SplashScreenActivity {
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        awaitUntil { activity.downloadHelper.service != null }
        activity.downloadController.startDownload(false)
        return activity
    }

    private fun selected() = DataLayerRegistry.preferencesData.getString(PreferenceKey.SELECTED_SECONDARY_USER_ID)

    @Test
    fun chosenCatalogAccessStartsTheDownload() {
        val service = signIn("demo@quadenix.test", "demo-password")
        val activity = splashStartsDownload()
        // The chooser lists the user's two showrooms; the user taps the second one.
        val list = (activity.catalogChooser.contentView() as ViewGroup).getChildAt(0) as RecyclerView
        awaitUntil { list.childCount == 2 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.catalog_access_name).text.toString() }
        assertEquals(setOf("Showroom Lyon", "Showroom Nantes"), rows.keys)
        assertEquals(null, selected())
        rows.getValue("Showroom Nantes").performClick()
        try {
            awaitUntil { service.isDownloadActive }
            assertEquals("u-1-nantes", selected())
            assertTrue(service.isDownloadActive)
        } finally {
            service.stopDownload(false)
        }
    }

    @Test
    fun singleCatalogAccessIsTakenWithoutChoice() {
        val service = signIn("solo@quadenix.test", "solo-password")
        val activity = splashStartsDownload()
        try {
            awaitUntil { service.isDownloadActive }
            assertTrue(service.isDownloadActive)
            assertEquals("u-2", selected())
            assertTrue(activity.catalogChooser.adapter.listItems.isEmpty())
        } finally {
            service.stopDownload(false)
        }
    }

    @Test
    fun cachedJsonDownloadAndUpdate() {
        val service = signIn("solo@quadenix.test", "solo-password")
        DataLayerRegistry.preferencesData.putString(PreferenceKey.SELECTED_SECONDARY_USER_ID, "u-2")
        var finished = false
        var failure: Throwable? = null
        val connection = CacheServiceConnection()
        connection.listener = object : CacheServiceConnection.Listener {
            override fun onServiceConnected() = Unit
            override fun onDownloadStarted() = Unit
            override fun onError(e: Throwable?, tryAnyway: Boolean) { failure = failure ?: e ?: IllegalStateException() }
            override fun onStepStarted(title: String?, text: String?, stepIndex: Int) = Unit
            override fun onDownloadFinished() { finished = true }
            override fun onProgress(title: String?, text: String?, progressValue: Int) = Unit
            override fun onDownloadStopped() = Unit
        }
        connection.isBound = app.bindService(
            Intent(app, CacheService::class.java), connection.serviceConnection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        fun download(mode: SplashScreenActivity.SplashscreenDownloadMode) {
            finished = false
            connection.service!!.startDownload(mode.name)
            awaitUntil { finished || failure != null }
            failure?.let { throw AssertionError("The download failed", it) }
            assertTrue("The download did not end", finished)
        }
        fun children() = DataLayerRegistry.categoryData.childrenFlow(
            DataLayerRegistry.categoryData.rootCategoriesFlow().toList().blockingGet()[0]).toList().blockingGet()

        download(SplashScreenActivity.defaultDownloadMode())
        assertEquals(listOf(2L, 3L), children().map { it.id() })
        // The tables came from the cached JSON files that the JSONS answer listed.
        assertTrue(ApiManager.getEndpointConfig(APIEndpoint.CATEGORIES).callsFor(ApiType.TALREREL)
            .single().url.endsWith("/cache/categories.json"))

        // The backend drops category 3; the update reads the JSON files again.
        val table = File(data, "tables/categories.json")
        val original = table.readText()
        try {
            val rows: MutableList<Map<String, Any?>> =
                Gson().fromJson(original, object : TypeToken<MutableList<Map<String, Any?>>>() {}.type)
            rows.removeAll { it["id"] == 3.0 }
            table.writeText(Gson().toJson(rows))
            download(SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        } finally {
            table.writeText(original)
        }
        assertEquals(listOf(2L), children().map { it.id() })
        assertEquals(1, ApiManager.getEndpointConfig(APIEndpoint.CATEGORIES).callsFor(ApiType.TALREREL).size)
    }

    companion object {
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
