package app.visualization

import android.os.Looper
import api.cache.ApiManager
import app.api.calls.MapResultMapper
import app.ar.session.ArSessionManager
import app.configurator2.AppController
import app.data.lines.SaveLinesTask
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import app.engine.EngineTest
import app.eraser.ConfiguratorCaptures
import app.flooring.PlacedItemTransform
import app.locator.Locator
import app.results.model.LineResult
import app.scene8.SceneRenderer
import app.tracking.Initialization
import app.ui.callback.ActionDispatcher
import app.visualization.ar.TrackingStateUpdater
import capture.CaptureSavingModes
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import io.reactivex.rxjava3.core.Flowable
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The configurator's media jobs on the 3D engine as the visualization screen runs it (a GL that draws nothing). */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {

    /** Runs the main thread and the engine's frames until [done] holds. */
    private fun runFramesUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            EngineTest.listener.render()
            Thread.sleep(20)
        }
    }

    @Test
    fun arCaptureBecomesTheRoomPhotoThatItsProjectKeepsWithTheLinesDrawnOnIt() {
        EngineTest.start()
        // The AR screen's captures, as the engine's repository hands them out.
        @Suppress("UNCHECKED_CAST")
        val captured = GlobalScope.async { (Locator.store.user as Flow<UserCapture>).first() }
        val render = SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE
        val until = System.currentTimeMillis() + 20_000
        while (render.queue.observers.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(10)
        // The engine hands over the camera frame of a capture with its camera pose.
        render.request = PlacedItemTransform().apply { position.set(0f, 1500f, 0f); opacity = 60f }
        SceneRenderer.RenderRequestState.enqueueCurrent()
        val capture = runBlocking { withTimeout(20_000) { captured.await() } }
        assertEquals("roomCaptures", File(capture.getOriginalPhoto()).parentFile.name)
        assertTrue(File(capture.photoToDisplay()).length() > 0)
        val project = Project().apply {
            setName("Room")
            environment().setType(EnvironmentType.USER_CAPTURE)
            environment().userCaptures().add(capture)
        }
        DataLayerRegistry.projectData.save(project, true)
        val captures = DataLayerRegistry.environmentData
        val saved = captures.loadCaptures(project, BaseCapture.CaptureType.USER, CaptureSavingModes.INSTANCE).single()
        assertEquals(capture.getOriginalPhoto(), saved.getOriginalPhoto())
        assertEquals(1500f, saved.getCameraPosition().y, 0f)
        assertEquals(60f, saved.getFov(), 0f)
        // The line editor's result, as its save job stores it.
        val lines = "[{\"x\":1.0,\"y\":2.0},{\"x\":3.0,\"y\":4.0}]"
        SaveLinesTask(LineResult(lines), saved, captures).run()
        assertEquals(lines, captures.loadCaptures(project, BaseCapture.CaptureType.USER, CaptureSavingModes.INSTANCE).single().lines())
    }

    /** The AR view's capture button asks the engine for the camera's pose; its capture opens as the room of a new project. */
    @Test
    fun arCaptureAskedByTheCaptureButtonOpensInTheConfiguratorOnItsPhoto() {
        EngineTest.start()
        // The catalog's version, stored as the download stores it, lets users capture their room.
        val version: MutableMap<String, Any> = Gson().fromJson(File("stubs/server/data/version.json").readText(), object : TypeToken<MutableMap<String, Any>>() {}.type)
        version["allow_user_captures"] = true
        val endpoint = CacheDatabase.CacheType.VERSION.endpoint
        ApiManager.onApiData(endpoint, endpoint.directCall(), Flowable.just(MapResultMapper(version)), Flowable.empty(), false, true, true).blockingGet()
        val configurator = AppController.getChooserState()
        configurator.bind()
        configurator.switchMode(Mode3d.AR)
        configurator.on3DDisplayed(true)
        // The AR session finds the floor: the engine's scene follows its tracking.
        val session = ArSessionManager()
        EngineTest.screen.sceneController!!.arTracker.onSessionCreated(session)
        session.setTrackingState(Initialization.TrackingPhase.TRACKING)
        // The AR camera screen hands its tracking phases to the configurator's 3D view.
        TrackingStateUpdater(Initialization.TrackingPhase.TRACKING)
        assertEquals(Initialization.TrackingPhase.TRACKING, configurator.mData.arState)
        val render = SceneRenderer.RenderRequestState.RenderStateHolder.INSTANCE
        render.busy = false

        configurator.onInput(ActionDispatcher.Action.PROJECT_CREATE)
        runFramesUntil { render.busy }
        assertEquals(ConfiguratorCaptures.CaptureState.WAITING_FOR_RESULT, configurator.getCapture().state)
        // The pose command handed the camera out; the capture scene's renderer sends it with its frame.
        SceneRenderer.RenderRequestState.enqueueCurrent()
        // The capture's project, saved, waits in the configurator for its frozen view (on its photo).
        runFramesUntil { configurator.mData.mode == Mode3d.FREEZE }
        val project = configurator.projectController.nextProjectState.project
        val capture = project.environment().userCaptures().first()
        assertEquals(EnvironmentType.USER_CAPTURE, project.environment().type())
        assertEquals("roomCaptures", File(capture.getOriginalPhoto()).parentFile.name)
        assertTrue(project.id() > 0)
        assertEquals(ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE, configurator.getCapture().state)
        // As the screen does once that view shows; out of AR, nothing takes the engine's captures.
        configurator.on3DDisplayed(true)
        runFramesUntil { render.queue.observers.isEmpty() && configurator.projectController.projectState.project.id() == project.id() }
        assertTrue(render.queue.observers.isEmpty())
        // Then the configurator shows the capture's project.
        assertEquals(project.id(), configurator.projectController.projectState.project.id())
    }
}
