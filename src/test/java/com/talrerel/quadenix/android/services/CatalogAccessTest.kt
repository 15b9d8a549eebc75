package com.talrerel.quadenix.android.services

import analytics.PreferencesStore.PreferenceKey
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.acova.R
import api.cache.ApiManager
import app.data.row.DataLayerRegistry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.services.CacheServiceClient.Companion.awaitUntil
import com.talrerel.quadenix.android.services.CacheServiceClient.Companion.subcategories
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiType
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
import java.io.File

/**
 * The cached-JSON mode (the catalog read from the JSON files that JSONS lists) and the catalog access
 * chooser that it enables on the splash screen: a user with several catalog accesses picks one, a
 * user with one gets it without a choice.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogAccessTest {

    @Before
    fun cachedJson() {
        // The runtime flag of an automated run, then the endpoints' calls rebuilt as the bootstrap does.
        TalrerelApplication.state = TalrerelApplication.State(true)
        ApiManager.refresh(ApiManager.ApiManagerContext.createDefault())
        // No catalog access chosen yet.
        DataLayerRegistry.preferencesData.putString(PreferenceKey.SELECTED_SECONDARY_USER_ID, null)
    }

    @After
    fun reset() {
        TalrerelApplication.state = null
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
        val service = CacheServiceClient("demo@quadenix.test", "demo-password").service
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
        val service = CacheServiceClient("solo@quadenix.test", "solo-password").service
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
        val client = CacheServiceClient("solo@quadenix.test", "solo-password").bind()
        DataLayerRegistry.preferencesData.putString(PreferenceKey.SELECTED_SECONDARY_USER_ID, "u-2")
        client.download(SplashScreenActivity.defaultDownloadMode())
        assertEquals(listOf(2L, 3L, 4L, 5L), subcategories().map { it.id() })
        // The tables came from the cached JSON files that the JSONS answer listed.
        assertTrue(ApiManager.getEndpointConfig(APIEndpoint.CATEGORIES).callsFor(ApiType.TALREREL)
            .single().url.endsWith("/cache/categories.json"))

        // The backend drops category 3; the update asks JSONS again (with the chosen access) and
        // reads the files again.
        val table = File(server.data, "tables/categories.json")
        val original = table.readText()
        try {
            val rows: MutableList<Map<String, Any?>> =
                Gson().fromJson(original, object : TypeToken<MutableList<Map<String, Any?>>>() {}.type)
            rows.removeAll { it["id"] == 3.0 }
            table.writeText(Gson().toJson(rows))
            client.download(SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        } finally {
            table.writeText(original)
        }
        assertEquals(listOf(2L, 4L, 5L), subcategories().map { it.id() })
        assertEquals(1, ApiManager.getEndpointConfig(APIEndpoint.CATEGORIES).callsFor(ApiType.TALREREL).size)
    }

    companion object {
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
