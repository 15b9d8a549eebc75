package com.talrerel.quadenix.android.activities

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.functional.BiFunction
import app.math.vector.Vector22
import app.math.vector.Vector32
import app.module.OneModule
import app.scene7.SceneManager
import capture.PageCaptureFactory
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.io.File
import java.util.Date
import kotlin.math.absoluteValue
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import z5.ConversionResult
import z5.WhitePageConverter

/** Home's "Photo of my room" from the app's start: the room camera, the page outlined on its photo, and its cancel. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoomPhotoTest {
    private val host = AppHost()
    private val controller get() = AppController.getChooserState()
    private fun shown(key: String) = runCatching { host.button(key) }.isSuccess

    private fun openRoomCamera() {
        host.startToHome()
        host.tap("Photo of my room")
        assertTrue(host.until { host.allowCamera() })
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && shown("WHITEPAGE_TAKE_PHOTO") })
    }

    /** The page's outline in the editor, its corners' places on the photo. */
    private fun outline() = controller.mData.state.project.environment().whitePageDraft().outline()?.map { it.x to it.y }

    /** The room camera's photo, and the page's four corners touched on it in the outline editor, which it returns. */
    private fun outlineThePage(): View {
        openRoomCamera()
        host.tap(host.button("WHITEPAGE_TAKE_PHOTO"))
        // The outline editor shows the photo (48 x 64, upright); the user touches the page's four corners on it.
        assertTrue(host.until { (SceneManager.getCurrentScene() as? OneModule)?.engine?.stage?.texture?.let { it.width to it.height } == 48 to 64 })
        val editor = host.top!!.findViewById<ViewGroup>(R.id.fragment_visualization_3d).getChildAt(0)
        for ((across, down) in listOf(0.2f to 0.2f, 0.8f to 0.25f, 0.85f to 0.8f, 0.15f to 0.75f)) host.tap(editor, across, down)
        assertTrue(host.until { outline()?.size == 4 })
        return editor
    }

    @Test
    fun photoWithThePageOutlinedBecomesTheProjectsWhitePageCapture() {
        outlineThePage()
        host.tap(host.waitFor("Validate"))

        assertTrue(host.until(60) { controller.mData.state.project.environment().type() == EnvironmentType.WHITEPAGE_CAPTURE && controller.isReady() })
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, controller.mData.mode)
        val project = controller.mData.state.project
        val capture = project.environment().whitePageCaptures().capture()!!
        assertTrue(File(capture.photoToDisplay()!!).length() > 0)
        // The camera of the photo, above the page and looking down at it, kept with the saved project.
        assertTrue("${capture.cameraPosition} ${capture.cameraDirection}", capture.cameraPosition.y > 0 && capture.cameraDirection.y < 0)
        @Suppress("UNCHECKED_CAST")
        val saved = DataLayerRegistry.environmentData.loadCaptures(project, BaseCapture.CaptureType.WHITEPAGE,
            PageCaptureFactory.WHITE_PAGE_FACTORY as BiFunction<Long, Date?, WhitePageCapture>).single()
        assertEquals(capture.cameraPosition, saved.cameraPosition)
        assertEquals(capture.getOriginalPhoto(), saved.getOriginalPhoto())
    }

    @Test
    fun cancelOnTheRoomCameraLeavesItAndThe3dScreenOpensAgain() {
        openRoomCamera()
        host.tap(host.button("WHITEPAGE_CANCEL"))
        assertTrue(host.until { host.top is HomeActivityPortrait })
        host.open3d()
        assertEquals(Mode3d.VIEWER, controller.mData.mode)
    }

    @Test
    fun thePageOutlinedOnAPhotoPosesItsCamera() {
        // Two cameras over the A4 page (0.297 x 0.21 m, centred at the origin, on the floor), each looking at its
        // middle: the outline of the page on each one's photo (480 x 640, focal length 500 px), from any corner and
        // either way round, gives back that camera, or the same seen from the page's other end.
        for (camera in listOf(Vector32(0.3f, 1.2f, 0.9f), Vector32(-0.5f, 0.8f, 0.4f))) {
            val forward = Vector32(camera).scale(-1f).nor()
            val right = Vector32(forward).crs(Vector32.UNIT_Y).nor()
            val up = Vector32(right).crs(forward)
            val corners = listOf(-1f to -1f, 1f to -1f, 1f to 1f, -1f to 1f).map { (x, z) ->
                val p = Vector32(x * 0.1485f, 0f, z * 0.105f).sub(camera)
                Vector22(500f * p.dot(right) / p.dot(forward) + 240f, -500f * p.dot(up) / p.dot(forward) + 320f)
            }
            for (outline in listOf(corners, corners.drop(1) + corners.take(1), corners.reversed())) {
                val result = ConversionResult()
                WhitePageConverter.pose(result, outline.toTypedArray(), 480, 640, 500f, 500f, Vector22(0.297f, 0.21f))
                val position = result.cameraPosition
                val turned = Vector32(-camera.x, camera.y, -camera.z)
                assertTrue("$outline: $position", position.distance(camera) < 1e-3f || position.distance(turned) < 1e-3f)
            }
        }
    }

    @Test
    fun aCornerDraggedByFingerEndsWhereTheFingerLifted() {
        val editor = outlineThePage()
        val corners = outline()!!
        // The first corner, taken by a finger and moved in small steps to below the fourth, level with the third.
        val at = IntArray(2).also(editor::getLocationInWindow)
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) = editor.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16L, action,
            at[0] + editor.width * (0.2f - 0.05f * step / 20), at[1] + editor.height * (0.2f + 0.6f * step / 20), 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..20) touch(MotionEvent.ACTION_MOVE, step).also { host.runHost() }
        touch(MotionEvent.ACTION_UP, 20)
        assertTrue("${outline()} from $corners", host.until { outline()!![0].let { (it.first - corners[3].first).absoluteValue <= 1 && (it.second - corners[2].second).absoluteValue <= 1 } })
        assertEquals(corners.drop(1), outline()!!.drop(1))
    }

    @Test
    fun sixTapsInTheLineEditorOfARoomPhotoAreThreeLinesSavedWithTheCapture() {
        val editor = outlineThePage()
        host.tap(host.waitFor("Validate"))
        val capture = { controller.mData.state.project.environment().whitePageCaptures().capture()!! }
        fun edited(mode: Mode3d) = host.until(60) { controller.mData.mode == mode && controller.isReady() }
        assertTrue(edited(Mode3d.FREEZE_WHITE_PAGE))
        val page = capture().detectedPage()
        host.tap(host.button("CAPTURE_EDIT"))
        host.tap(host.button("LINE_EDITOR_BEGIN"))
        assertTrue(edited(Mode3d.LINE_EDITOR))
        // Each tap a point of the photo (48 x 64, filling the editor) where the finger touched it.
        val taps = listOf(0.2f to 0.2f, 0.8f to 0.25f, 0.85f to 0.8f, 0.15f to 0.75f, 0.5f to 0.4f, 0.5f to 0.6f)
        for ((across, down) in taps) host.tap(editor, across, down)
        val lines = taps.joinToString("") { (across, down) -> "${(48 * across).toInt()}.0:${(64 * down).toInt()}.0;" }
        host.tap(host.button("LINE_EDITOR_VALIDATE_RESULT"))
        assertTrue(edited(Mode3d.FREEZE_WHITE_PAGE) && host.until { capture().lines() == lines })

        // The project opened again from the Projects screen: its capture's lines, and its page's outline as it was.
        host.back()
        host.openDrawer()
        host.tap("Projects")
        host.tap(generateSequence(host.waitFor("My project")) { it.parent as? View }.first { it.parent is RecyclerView }.findViewById<View>(R.id.item_project_visualize))
        assertTrue(edited(Mode3d.FREEZE_WHITE_PAGE))
        assertEquals(lines to page, capture().lines() to capture().detectedPage())
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
