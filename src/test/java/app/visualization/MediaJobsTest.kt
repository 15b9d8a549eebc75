package app.visualization

import app.data.lines.SaveLinesTask
import app.data.row.DataLayerRegistry
import app.engine.EngineTest
import app.flooring.PlacedItemTransform
import app.locator.Locator
import app.results.model.LineResult
import app.scene8.SceneRenderer
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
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

/** The engine's AR capture kept as a project's room photo (a GL that draws nothing). */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {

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
}
