package com.talrerel.quadenix.android.activities

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.configurator.ConfigurationHelper
import app.configurator2.AppController
import app.eraser.ConfiguratorCaptures
import app.gdx.texture.TextureHolder
import app.module.OneModule
import app.scene7.SceneManager
import app.scene8.SceneRenderer
import app.selection4.OcclusionRenderer
import app.tracking.Initialization
import app.visualization.ar.ArCameraFragment
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.google.ar.core.ArCoreApk
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import ecs.EngineRegistry
import java.io.File
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The AR view's room capture and its editors, from the app's start on a device with AR support, where the catalog lets users capture their room. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoomCaptureTest {
    private val host = AppHost()
    private val configurator get() = AppController.getChooserState()

    private fun fragments() = (host.top as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
    private fun view3d() = fragments().firstNotNullOfOrNull { it.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as? ArCameraFragment }

    /** The 3D screen, its view and the view's engine (its scene) in [mode]. */
    private fun shows(mode: Mode3d) = host.until(60) {
        configurator.data().mode3d == mode && view3d()?.mode == mode && configurator.isReady() &&
            SceneManager.getCurrentScene()?.typeId == ConfigurationHelper.modeToLayerId(mode)
    }

    /** Base unit 60 in 3D, then in AR. */
    private fun openAr() {
        ArCoreApk.setDeviceSupportsAr(true)
        host.startToHome()
        host.open3d()
        host.tap(host.button("SWITCH_AR"))
        assertTrue(host.until(60) { view3d()?.arManager?.arCoreSession?.isResumed == true && configurator.isReady() })
    }

    /** AR, where the device finds the floor 1.4 m below; then the capture button. */
    private fun captureTheRoom() {
        openAr()
        val session = view3d()!!.arManager!!.arCoreSession
        session.setCamera(Pose.makeRotation(-0.5f, 1f, 0f, 0f), TrackingState.TRACKING)
        session.addPlane(Plane(Plane.Type.HORIZONTAL_UPWARD_FACING, Pose.makeTranslation(0f, -1.4f, 0f), 6f, 6f))
        assertTrue(host.until { view3d()!!.arManager!!.trackingState == Initialization.TrackingPhase.TRACKING })
        host.tap(host.button("CAMERA_MODES"))
        host.tap(host.button("PROJECT_CREATE_CAPTURE"))
        assertTrue(shows(Mode3d.FREEZE))
    }

    /** Back from the 3D screen, the capture's project (under the default name) opened again from the Projects screen. */
    private fun reopenTheProject() {
        host.back()
        host.back()
        host.openDrawer()
        host.tap("Projects")
        val row = generateSequence(host.waitFor("My project")) { it.parent as? View }.first { it.parent is RecyclerView }
        host.tap(row.findViewById<View>(R.id.item_project_visualize))
        assertTrue(shows(Mode3d.FREEZE))
    }

    private fun capture() = configurator.mData.state.project.environment().userCaptures().all().single()

    /** CAPTURE_EDIT, then the editor's [begin] button, which shows the editor's [mode]. */
    private fun edit(begin: String, mode: Mode3d) {
        host.tap(host.button("CAPTURE_EDIT"))
        host.tap(host.button(begin))
        assertTrue(begin, shows(mode))
    }

    /** The photo that the engine shows on the capture scene. */
    private fun shown() = SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE.loaded

    /** [after] is the photo [before] but for the pixels within 5 px of the capture's drawn lines, the stroke that the eraser fills. */
    private fun assertErasedAlongTheLines(before: String, after: String) {
        val taken = BitmapFactory.decodeFile(before)
        val corrected = BitmapFactory.decodeFile(after)
        assertEquals(taken.width to taken.height, corrected.width to corrected.height)
        val ends = capture().lines().orEmpty().split(";").filter { it.isNotEmpty() }.map { it.split(":").let { (x, y) -> PointF(x.toFloat(), y.toFloat()) } }.chunked(2)
        fun nearALine(x: Int, y: Int) = ends.any { (a, b) ->
            val t = (((x - a.x) * (b.x - a.x) + (y - a.y) * (b.y - a.y)) / ((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y))).coerceIn(0f, 1f)
            PointF.length(x - a.x - t * (b.x - a.x), y - a.y - t * (b.y - a.y)) <= 5f
        }
        for (y in 0 until taken.height) for (x in 0 until taken.width) {
            if (!nearALine(x, y)) assertEquals("($x, $y)", taken.getPixel(x, y), corrected.getPixel(x, y))
        }
    }

    @Test
    fun arCaptureBecomesTheRoomPhotoOfItsSavedProject() {
        captureTheRoom()
        // The product stands on the photo that the capture took, kept with the project.
        val project = configurator.mData.state.project
        val photo = project.environment().userCaptures().all().single().getOriginalPhoto()
        assertEquals("roomCaptures", File(photo).parentFile.name)
        assertEquals(listOf("Base unit 60"), project.basicConfigurations().map { it.furniture().name() })
        assertTrue(project.isSavedForUser())

        // The project opened again from the Projects screen shows on its photo.
        reopenTheProject()
        assertEquals(photo, configurator.mData.state.project.environment().userCaptures().all().single().getOriginalPhoto())
    }

    @Test
    fun captureEditOpensTheMaskLineAndEraserEditorsThatReturnToTheCapture() {
        captureTheRoom()
        for ((begin, mode, end) in listOf(
            Triple("DRAWING_BEGIN", Mode3d.MASK_EDITOR, "DRAWING_VALIDATE"),
            Triple("LINE_EDITOR_BEGIN", Mode3d.LINE_EDITOR, "LINE_EDITOR_VALIDATE_RESULT"),
            Triple("ERASER_CORRECTION_BEGIN", Mode3d.ERASER, "ERASER_CORRECTION_CANCEL"),
        )) {
            host.tap(host.button("CAPTURE_EDIT"))
            host.tap(host.button(begin))
            assertTrue(begin, shows(mode))
            host.tap(host.button(end))
            assertTrue(end, shows(Mode3d.FREEZE))
        }
    }

    @Test
    fun eraserCorrectsThePhotoAlongTwoDrawnLinesAndValidatesItIntoTheCapture() {
        captureTheRoom()
        // Two lines by finger in the line editor: four touches on the photo.
        edit("LINE_EDITOR_BEGIN", Mode3d.LINE_EDITOR)
        val points = (SceneManager.findScene(OneModule.VALUE) as OneModule).engine.stage.history.pointList.points
        for ((i, at) in listOf(0.3f to 0.3f, 0.7f to 0.3f, 0.3f to 0.6f, 0.7f to 0.7f).withIndex()) {
            host.tap(view3d()!!.view!!, at.first, at.second)
            assertTrue(host.until { points.size == i + 1 })
        }
        host.tap(host.button("LINE_EDITOR_VALIDATE_RESULT"))
        assertTrue(shows(Mode3d.FREEZE) && host.until { capture().lines() != null })
        val taken = capture().getOriginalPhoto()

        // APPLY shows the corrected photo, RESET the photo as taken.
        edit("ERASER_CORRECTION_BEGIN", Mode3d.ERASER)
        val eraser = configurator.mPhotoEditors.eraser
        for ((key, photo) in listOf("ERASER_CORRECTION_APPLY" to { eraser.maskFile!!.path }, "ERASER_CORRECTION_RESET" to { eraser.capture!!.originalPhoto })) {
            val before = shown()
            host.tap(host.button(key))
            assertTrue(key, host.until { shown() !== before })
            assertErasedAlongTheLines(taken, photo())
        }
        assertEquals(null, eraser.maskFile)

        // VALIDATE makes the corrected photo the capture's, shown in FREEZE and after the project is reopened.
        host.tap(host.button("ERASER_CORRECTION_APPLY"))
        host.tap(host.button("ERASER_CORRECTION_VALIDATE"))
        assertTrue(shows(Mode3d.FREEZE))
        val corrected = capture().photoToDisplay()
        assertEquals(BaseCapture.correctedCapturePath(taken), corrected)
        assertErasedAlongTheLines(taken, corrected)
        reopenTheProject()
        assertEquals(corrected, capture().photoToDisplay())
        assertEquals(taken, capture().getOriginalPhoto())
    }

    @Test
    fun lineEditorValidatedWithNoLinesLetsTheEraserApply() {
        captureTheRoom()
        edit("LINE_EDITOR_BEGIN", Mode3d.LINE_EDITOR)
        host.tap(host.button("LINE_EDITOR_VALIDATE_RESULT"))
        assertTrue(shows(Mode3d.FREEZE))
        edit("ERASER_CORRECTION_BEGIN", Mode3d.ERASER)
        // No lines: the eraser's photo is the one taken.
        host.tap(host.button("ERASER_CORRECTION_APPLY"))
        assertEquals(null, capture().lines())
        assertTrue(shows(Mode3d.ERASER))
        assertErasedAlongTheLines(capture().getOriginalPhoto(), configurator.mPhotoEditors.eraser.maskFile!!.path)
    }

    /** The file of the image that the engine's occlusion renderer masks the scene with. */
    private fun occlusionMap() = ((EngineRegistry.findEngine(OcclusionRenderer.occlusionTypeId) as OcclusionRenderer)
        .occlusionMap as? TextureHolder)?.descriptor?.texture?.textureData?.let { (it as FileTextureData).fileHandle.path() }

    @Test
    fun maskDrawnOnTheCaptureMasksTheSceneInFreezeAndAfterReopening() {
        captureTheRoom()
        edit("DRAWING_BEGIN", Mode3d.MASK_EDITOR)
        val editor = host.top!!.findViewById<ViewGroup>(R.id.fragment_visualization_3d).getChildAt(0)
        for ((across, down) in listOf(0.2f to 0.2f, 0.8f to 0.25f, 0.5f to 0.8f)) host.tap(editor, across, down)
        host.tap(host.button("DRAWING_VALIDATE"))
        assertTrue(shows(Mode3d.FREEZE))
        val mask = capture().mask()
        assertTrue(mask.isValid)
        assertTrue(host.until { occlusionMap() == mask.maskAsImage })

        reopenTheProject()
        val reopened = capture().mask()
        assertEquals(mask.maskAsImage to mask.maskAsString, reopened.maskAsImage to reopened.maskAsString)
        assertTrue(host.until { occlusionMap() == mask.maskAsImage })
    }

    @Test
    fun captureAskedBeforeTheFloorIsFoundLeavesTheEngineInTheArScene() {
        openAr()
        host.tap(host.button("CAMERA_MODES"))
        host.tap(host.button("PROJECT_CREATE_CAPTURE"))
        // The request ends, failed, and the engine's scene is still the AR view's.
        assertTrue(host.until { configurator.mPhotoEditors.captures.state == ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE })
        assertTrue(shows(Mode3d.AR))
    }

    companion object {
        /** The server on a copy of its data, whose catalog version lets users capture their room. */
        @ClassRule @JvmField val server = object : ExternalResource() {
            lateinit var copy: ReplacementServer.OnDataCopy

            override fun before() {
                copy = ReplacementServer.OnDataCopy()
                val version = File(copy.data, "version.json")
                version.writeText(version.readText().replace("\"allow_user_captures\": false", "\"allow_user_captures\": true"))
            }

            override fun after() = copy.stop()
        }
    }
}
