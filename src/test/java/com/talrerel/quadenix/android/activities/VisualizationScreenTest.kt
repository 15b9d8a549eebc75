package com.talrerel.quadenix.android.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The 3D screen as the user reaches it from the app's start: a product's visualize button in the
 * catalog, the camera allowed, then the 3D view that the host's GPU stand-in runs (stubs/robolectric).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationScreenTest {

    @Test
    fun visualizeButtonShowsTheProductIn3dAndBackLeavesTheScreen() {
        // Exceptions that reach no handler (any thread, RxJava's undeliverable ones).
        val errors = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors.add(e) }
        val host = AppHost()
        host.startToHome()
        host.tap("Meubles bas")
        val cell = generateSequence(host.waitFor("Base unit 60")) { it.parent as? View }.first { it.parent is RecyclerView }
        host.tap(cell.findViewById<View>(R.id.item_furniture_visualize))
        // The 3D screen asks for the camera first; the user allows it.
        assertTrue(host.until { host.allowCamera() })

        // The 3D view draws its scene (MainListener), tells the configurator, which shows the product in it.
        val configurator = AppController.getChooserState()
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && configurator.isReady() })
        assertEquals("FUR-001", configurator.projectController.projectState.getSingleConfiguration()!!.furniture().reference())
        val screen = host.top!!
        // The top bar's texts change with a fade (300 ms): the test waits for them.
        val topBar = screen.findViewById<View>(R.id.fragment_visualization_topbar)
        host.until { host.texts(topBar).take(3) == listOf("Base unit 60", "349 €", "Indicative price") }
        host.savePicture(screen, "target/visualization-screen.png")
        assertEquals(listOf("Base unit 60", "349 €", "Indicative price"), host.texts(topBar).take(3))

        host.back()
        assertTrue(host.top is CatalogActivity)
        assertTrue(screen.isDestroyed)
        assertEquals(emptyList<Throwable>(), errors)
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
