package app.visualization

import android.os.Looper
import app.configurator2.AppController
import app.engine.EngineTest
import app.ui.callback.ActionDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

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
    fun photoButtonSavesTheViewAsTheScreenshotFile() {
        EngineTest.start()
        val configurator = AppController.getChooserState()
        // As the visualization screen does once the 3D view is shown.
        configurator.bind()
        configurator.on3DDisplayed(true)
        configurator.onInput(ActionDispatcher.Action.PHOTO)
        // The overlay is built off the main thread, then the engine's screenshot scene captures a frame.
        val screenshot = configurator.screenshot()
        runFramesUntil { screenshot.screenshotFile != null }
        val file = checkNotNull(screenshot.screenshotFile)
        assertEquals(File(RuntimeEnvironment.getApplication().cacheDir, "Screenshots"), file.parentFile)
        assertTrue(file.length() > 0)
    }
}
