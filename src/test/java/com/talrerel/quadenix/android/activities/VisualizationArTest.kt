package com.talrerel.quadenix.android.activities

import android.graphics.BitmapFactory
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.configurator2.AppController
import app.tracking.Initialization
import app.visualization.ar.ArCameraFragment
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import java.io.File
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's AR view and the photo of a room, from the app's start on a device with AR support. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationArTest {
    private val host = AppHost()

    /** The screen's fragments (the 3D screen's children included). */
    private fun fragments() = (host.top as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
    private fun view3d() = fragments().firstNotNullOfOrNull { it.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as? ArCameraFragment }
    private fun shown(key: String) = runCatching { host.button(key) }.isSuccess

    @Test
    fun arShortcutFindsTheFloorAndPlacesAProductFromTheCatalog() {
        ArCoreApk.setDeviceSupportsAr(true)
        host.startToHome()
        host.tap("My room in AR")
        assertTrue(host.until { host.allowCamera() })
        assertTrue(host.until(60) { view3d()?.arManager?.arCoreSession?.isResumed == true && AppController.getChooserState().isReady() })
        // The device looks down at the floor, 1.4 m below: the AR view finds it.
        val session = view3d()!!.arManager!!.arCoreSession
        session.setCamera(Pose.makeRotation(-0.5f, 1f, 0f, 0f), TrackingState.TRACKING)
        session.addPlane(Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, Pose.makeTranslation(0f, -1.4f, 0f), 6f, 6f))
        assertTrue(host.until { view3d()!!.arManager!!.trackingState == Initialization.TrackingPhase.TRACKING })

        host.tap(host.button("ADD_FURNITURE"))
        host.tap("Base unit 60")
        val topBar = host.top!!.findViewById<View>(R.id.fragment_visualization_topbar)
        assertTrue(host.until { host.texts(topBar).take(2) == listOf("Base unit 60", "349 €") })
        // Once it is placed, the camera modes (their capture asks for a project) and the add button answer a finger.
        assertTrue(host.until { shown("CAMERA_MODES") && IntArray(2).also(host.button("CAMERA_MODES")::getLocationInWindow)[0] >= 0 })
        host.tap(host.button("CAMERA_MODES"))
        host.tap(host.button("PROJECT_CREATE_CAPTURE"))
        host.tap("Cancel")
        host.tap(host.button("ADD_FURNITURE"))
        assertTrue(host.until { host.texts(host.top!!.findViewById(R.id.visualization_toolbox_right_container)).contains("Base unit 60") })
    }

    @Test
    fun switchArEntersArAndBackTo3dLeavesIt() {
        ArCoreApk.setDeviceSupportsAr(true)
        host.startToHome()
        host.open3d()
        // The 3D view's only camera mode shows as its own button.
        host.tap(host.button("SWITCH_AR"))
        assertTrue(host.until { view3d()?.arManager?.arCoreSession?.isResumed == true && AppController.getChooserState().isReady() })

        // The camera modes are the AR view's: back to 3D and the capture.
        host.tap(host.button("CAMERA_MODES"))
        assertTrue(shown("PROJECT_CREATE_CAPTURE"))
        host.tap(host.button("SWITCH_360"))
        host.until { view3d()?.let { it.mode.useCamera() || it.arManager != null } == false && shown("SWITCH_AR") }
        assertTrue("${view3d()?.mode} ${view3d()?.arManager}", view3d()?.let { it.mode.useCamera() || it.arManager != null } == false)
        assertTrue(shown("SWITCH_AR"))
    }

    @Test
    fun photoOfMyRoomShowsTheCameraAndTakesThePhoto() {
        host.startToHome()
        host.tap("Photo of my room")
        assertTrue(host.until { host.allowCamera() })
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && shown("WHITEPAGE_TAKE_PHOTO") })
        val camera = fragments().single { it.tag == "camera_fragment_tag" }
        assertTrue(camera.view!!.isShown)
        // The photo taken from the preview is saved upright (the back camera is mounted at 90°).
        host.tap(host.button("WHITEPAGE_TAKE_PHOTO"))
        val photo = File(host.app.cacheDir, "temporary_picture.jpg")
        assertTrue(host.until { photo.length() > 0 })
        assertEquals(48 to 64, BitmapFactory.decodeFile(photo.path).let { it.width to it.height })
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
