package app.deeplink

import analytics.AnalyticsRecorder
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import app.capture.storage.StorageManager
import app.database.SqliteOperations
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.talrerel.quadenix.android.util.AppOpeningManager.DeepLinkParser
import com.talrerel.quadenix.android.util.AppOpeningManager.DeepLinkType
import com.talrerel.quadenix.android.util.AppOpeningManager.StartMode
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.json.JSONObject
import java.io.File

/** Deep links, analytic events kept until sent, mails sent from the app, the export of a project's zip, the network check, and error reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrackingTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun deepLinksAreRoutedByTheirTypeAndParameters() {
        val furniture = "acova://open?deepLinkType=Furniture_Opening&catalogId=12&furnitureRef=AB-1"
        assertEquals(DeepLinkType.FURNITURE_OPENING, DeepLinkParser.parseUriType(furniture))
        assertEquals(12L, DeepLinkParser.getLongParam(furniture, "catalogId"))
        assertNull(DeepLinkParser.getLongParam(furniture, "furnitureId"))
        assertEquals("AB-1", DeepLinkParser.getQueryParam(furniture, "furnitureRef"))
        assertEquals(StartMode.DEEP_LINK_WITH_PERMISSION, DeepLinkParser.resolveStartModeFor(null, furniture))
        val category = "acova://open?deepLinkType=category_opening&categoryId=4x"
        assertEquals(StartMode.DEEP_LINK_NO_PERMISSION, DeepLinkParser.resolveStartModeFor(null, category))
        assertNull(DeepLinkParser.getLongParam(category, "categoryId"))
        assertEquals(DeepLinkType.NOT_RECOGNIZED, DeepLinkParser.parseUriType("acova://open?deepLinkType=basket"))
    }

    @Test
    fun linksOfTheLinkServiceCarryTheirPathEncoded() {
        val path = DeepLinkParser.decodeDeepLinkPath("https://acova.app.link/?%24deeplink_path=%2Fopen%3FdeepLinkType%3Dhome_opening")
        assertEquals("open?deepLinkType=home_opening", path)
        assertEquals(DeepLinkType.HOME_OPENING, DeepLinkParser.parseUriType(path!!))
        assertEquals("open?x=1", DeepLinkParser.getDeepLinkPath(JSONObject().put("\$deeplink_path", "open?x=1")))
        assertNull(DeepLinkParser.decodeDeepLinkPath("https://acova.app.link/plain"))
    }

    @Test
    fun analyticEventsWaitInTheUserDatabaseUntilSent() {
        val storage = StorageManager().apply { database = SqliteOperations(SQLiteDatabase.create(null)); onCreate() }
        val events = storage.analyticsStorage()
        events.addFilter(AnalyticsRecorder.AnalyticEvent(timestamp = 100, action = "open", catalogId = 1, furnitureId = 5,
            furnitureReference = "F5", furnitureClientReference = "C5"))
        events.addFilter(AnalyticsRecorder.AnalyticEvent(timestamp = 200, action = "quote", catalogId = 1, furnitureId = 6,
            furnitureReference = "F6", furnitureClientReference = "C6"))
        fun since(time: Long) = events.observeElement(time).use { row ->
            generateSequence { if (row.moveToNext()) row.values.toList() else null }.toList()
        }
        assertEquals(listOf(listOf(2L, 200L, "quote", 1L, 6L, "F6", "C6")), since(200))
        events.removeIds(listOf(1L))
        assertEquals(listOf(2L), since(0).map { it[0] })
    }

    @Test
    fun mailGoesToTheMailAppWithItsRecipients() {
        var sent = false
        EmailSender.sendEmail(activity, "Quote", "Hello", "a@b.test", "c@d.test", emptyList(), onSuccess = { sent = true })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.SEND_MULTIPLE", intent.action)
        assertArrayEquals(arrayOf("a@b.test"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertArrayEquals(arrayOf("c@d.test"), intent.getStringArrayExtra(Intent.EXTRA_CC))
        assertEquals("Quote", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertFalse(intent.hasExtra(Intent.EXTRA_STREAM))
        assertEquals(true, sent)
    }

    @Test
    fun withoutAMailAppOnlyTheErrorIsReported() {
        shadowOf(activity.application).checkActivities(true)
        var outcome = ""
        EmailSender.sendEmail(activity, "Quote", onSuccess = { outcome += "sent" }, onError = { outcome += "error" })
        assertEquals("error", outcome)
    }

    @Test
    fun projectZipIsSavedOnlyWhereTheUserChose() {
        val export = CreateZipDocument()
        val intent = export.createIntent(activity, File("/tmp/Kitchen.zip"))
        assertEquals("Kitchen", intent.getStringExtra(Intent.EXTRA_TITLE))
        val chosen = Intent().setData(Uri.parse("content://docs/1"))
        assertNull(export.parseResult(Activity.RESULT_CANCELED, chosen))
        assertEquals(File("/tmp/Kitchen.zip") to chosen.data, export.parseResult(Activity.RESULT_OK, chosen))
    }

    @Test
    fun meteredNetworksCountAsMobile() {
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).clearCapabilities()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        assertEquals(NetworkTypeDetector.NetworkType.MOBILE_CONNECTION, NetworkTypeDetector.detectNetworkType(activity))
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        assertEquals(NetworkTypeDetector.NetworkType.OTHER, NetworkTypeDetector.detectNetworkType(activity))
        shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertEquals(NetworkTypeDetector.NetworkType.NO_NETWORK, NetworkTypeDetector.detectNetworkType(activity))
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(NetworkTypeDetector.NetworkType.NO_NETWORK, NetworkTypeDetector.detectNetworkType(activity))
    }

    @Test
    fun screenErrorsReachTheHandlerAsSilentReports() {
        val received = ArrayList<ErrorReport.ReportState>()
        val failure = IllegalStateException("no catalog")
        ErrorResultHandler(object : ReportHandler {
            override fun handle(report: ErrorReport.ReportState) { received.add(report) }
        }).invoke(failure)
        assertEquals(ErrorReport.ReportType.SILENT, received.single().type)
        assertSame(failure, received.single().throwable)
    }
}
