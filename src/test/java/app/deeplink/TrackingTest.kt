package app.deeplink

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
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
import java.io.File

/** Mails sent from the app, the export of a project's zip, the network check, and error reports. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrackingTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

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
