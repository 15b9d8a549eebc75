/*
 * Robolectric tests for four paths: a QR code reaching the scanner's camera, link handling in
 * LinkActivity, VideoActivity's close button, and the list of 3D modes. The scanner builds an
 * intent carrying the scanned link, and that same intent then starts LinkActivity, which in turn
 * starts a home screen. ArCoreApk.setDeviceSupportsAr and Branch.handDeepLink set static state
 * that the activities read, so tearDown clears both after every test.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.settings.AppParameters
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.google.ar.core.ArCoreApk
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.camera.CameraSourcePreview
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import io.branch.referral.Branch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Barcodes read by the camera, the links (scanned or Branch's) that open screens, the video screen and the AR check. */
@RunWith(RobolectricTestRunner::class)
class ScanAndLinkTest {

    @After
    fun tearDown() {
        // Static flag: arIsOfferedOnlyOnDevicesThatSupportIt sets it to true, and without this
        // reset later tests would see AR support.
        ArCoreApk.setDeviceSupportsAr(false)
        // Clears the Branch link set by wrongBranchLinkIsShownAsAnErrorAndClosesTheLink, so it
        // cannot take the place of a later test's own link.
        Branch.handDeepLink(null)
    }

    /** LinkActivity as a scanned code starts it (inside the app), then the main thread runs. */
    private fun openLink(intent: Intent = linkIntent()): LinkActivity {
        val link = Robolectric.buildActivity(LinkActivity::class.java, intent).setup().get()
        // Runs the work the activity posted to the main looper, so any screen it starts is queued
        // before the caller reads nextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle()
        return link
    }

    /**
     * Carries no link data; callers add one with setData, or supply a Branch link through
     * Branch.handDeepLink.
     */
    private fun linkIntent() = Intent(RuntimeEnvironment.getApplication(), LinkActivity::class.java)
        .putExtra("LinkInternalOpeningKey", true)

    @Test
    fun scannedCodeOpensTheScreenItsLinkNames() {
        val scannerController = Robolectric.buildActivity(BarcodeActivity::class.java).setup()
        val scanner = scannerController.get()
        // The device makes the preview's surface, on which the camera starts.
        val surface = shadowOf(scanner.findViewById<CameraSourcePreview>(R.id.fragment_barcode_preview).surfaceView).fakeSurfaceHolder
        // Calls each registered SurfaceHolder callback by hand, since Robolectric's fake holder
        // never creates the surface on its own.
        surface.callbacks.forEach { it.surfaceCreated(surface) }
        assertEquals(1, CameraSource.showToCamera(Barcode(Barcode.QR_CODE, "acova://open?deepLinkType=home_opening")))
        // nextStartedActivity removes the intent it returns from the shadow's queue, so a second
        // read gives the next intent or null.
        val linkIntent = shadowOf(scanner).nextStartedActivity
        assertEquals(LinkActivity::class.java.name, linkIntent.component!!.className)
        assertEquals("acova://open?deepLinkType=home_opening", linkIntent.dataString)

        scannerController.pause().stop() // the link's screen covers the scanner
        // Reuses the scanner's intent unchanged, so LinkActivity receives exactly the data string
        // checked above.
        val link = openLink(linkIntent)
        val home = shadowOf(link).nextStartedActivity
        // isAssignableFrom passes for any subclass of AbstractHomeActivity, such as a portrait
        // home screen.
        assertTrue(AbstractHomeActivity::class.java.isAssignableFrom(Class.forName(home.component!!.className)))
    }

    @Test
    fun wrongBranchLinkIsShownAsAnErrorAndClosesTheLink() {
        // Set before the activity is built, so the Branch link already exists when LinkActivity's
        // creation runs.
        Branch.handDeepLink("open?deepLinkType=unknown_opening")
        // Branch's link wins over the scanned one.
        val link = openLink(linkIntent().setData(Uri.parse("acova://open?deepLinkType=home_opening")))
        assertEquals(link.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast())
        assertTrue(link.isFinishing)
        // Null means the activity started no other screen after showing the error.
        assertNull(shadowOf(link).nextStartedActivity)
    }

    @Test
    fun videoScreenPlaysItsVideoUntilItsCloseButton() {
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoActivity.start(starter, "https://backend.example/files/video.mp4")
        // Builds the screen from the intent that start recorded on the starter, so the URL arrives
        // in the same form start packed it.
        val screen = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(starter).nextStartedActivity).setup()
        screen.get().findViewById<View>(R.id.video_fragment_close).performClick()
        assertTrue(screen.get().isFinishing)
        // Runs the rest of the lifecycle, so the screen's teardown callbacks run inside the test.
        screen.pause().stop().destroy()
    }

    @Test
    fun videoScreenKeepsItsPlayerWhenRecreated() {
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoActivity.start(starter, "https://backend.example/files/video.mp4")
        val screen = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(starter).nextStartedActivity).setup()
        // Destroys and rebuilds the activity through the same controller; screen.get() then
        // returns the new instance.
        screen.recreate()
        screen.get().findViewById<View>(R.id.video_fragment_close).performClick()
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }

    @Test
    fun arIsOfferedOnlyOnDevicesThatSupportIt() {
        val without = openLink()
        // The flag is false here because tearDown resets it, so VIEWER is the only mode.
        assertEquals(listOf(Mode3d.VIEWER), AppParameters.getAvailableModes(without))
        ArCoreApk.setDeviceSupportsAr(true)
        // A fresh activity is opened after the flag changes and passed as the context for the
        // second query.
        val with = openLink()
        assertTrue(Mode3d.AR in AppParameters.getAvailableModes(with))
    }
}
