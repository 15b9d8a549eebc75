package com.talrerel.quadenix.android.activities

import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import app.engine.EngineManager
import app.focus.FocusController
import app.scene.ManipulatorSettings
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's menus and their buttons, the product navigation, and the settings that reach the 3D engine. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationMenusTest {
    private val host = AppHost()

    private fun shown(key: String) = runCatching { host.button(key) }.isSuccess

    /** The shown buttons of the 3D screen's layouts. */
    private fun buttons(v: View): List<View> = when (v) {
        is TalrerelButtonLayout -> (0 until v.childCount).map(v::getChildAt).filter { it.isShown }
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown image buttons of the screen, each with where a finger touches it and where its face shows. */
    private fun touchesAndFaces(v: View): List<Pair<RectF, RectF>> = when {
        v is ImageButton && v.isShown -> IntArray(2).also(v::getLocationInWindow).let { at ->
            val face = RectF(v.drawable?.bounds ?: Rect()).also(v.imageMatrix::mapRect)
            face.offset((at[0] + v.paddingLeft).toFloat(), (at[1] + v.paddingTop).toFloat())
            listOf(RectF(at[0].toFloat(), at[1].toFloat(), (at[0] + v.width).toFloat(), (at[1] + v.height).toFloat()) to face)
        }
        v is ViewGroup -> (0 until v.childCount).flatMap { touchesAndFaces(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun spinner(v: View): Spinner? = v as? Spinner
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { spinner(g.getChildAt(it)) } }

    @Test
    fun eachMenuOpensAndClosesWithItsButtonsAndEachButtonShowsItsFace() {
        host.startToHome()
        val screen = host.open3d()
        // Camera modes' opened button is no group of its own; without AR, camera modes show nothing.
        assertTrue(!shown("CAMERA_MODES_OPENED") && !shown("CAMERA_MODES"))
        val menus = mapOf(
            "MENU_GENERAL" to listOf("RESET", "POII"),
            "MENU_CONFIGURATOR" to listOf("PREVIOUS_PRODUCT", "NEXT_PRODUCT"),
            "MENU_END_ACTIONS" to listOf("PROJECT_SAVE", "DIRECT_SEND"),
        )
        for ((menu, keys) in menus) {
            assertTrue(menu, keys.none(::shown))
            host.tap(host.button(menu))
            assertTrue(menu, host.until { keys.all(::shown) })
            // Each button shows a face of its own: an image, no column across the screen.
            val faces = buttons(screen.window.decorView)
            assertTrue(faces.all { (it as ImageButton).drawable != null && it.height < 200 && it.width < 200 })
            assertEquals(faces.size, faces.map { ((it as ImageButton).drawable).constantState }.toSet().size)
            // No button covers another, where a finger touches it or where its face shows.
            for (rects in touchesAndFaces(screen.window.decorView).unzip().toList()) {
                assertTrue(menu + rects, rects.indices.none { i -> (i + 1 until rects.size).any { RectF.intersects(rects[i], rects[it]) } })
            }
            host.tap(host.button(menu))
            assertTrue(menu, host.until { keys.none(::shown) })
        }
        // Opening a menu closes the one that is open.
        host.tap(host.button("MENU_GENERAL"))
        host.tap(host.button("MENU_END_ACTIONS"))
        assertTrue(host.until { !shown("RESET") && shown("DIRECT_SEND") })
    }

    @Test
    fun poiiShowsAndHidesTheProductsInformationPointsAndShowsItsState() {
        host.startToHome()
        host.open3d()
        host.tap(host.button("MENU_GENERAL"))
        // The engine focuses the product's information points (and its focus flag says so); the button is active.
        host.tap(host.button("POII"))
        assertTrue(host.until { FocusController.busyFlag.value == true && host.button("POII").isActivated })
        host.tap(host.button("POII"))
        assertTrue(host.until { FocusController.busyFlag.value == false && !host.button("POII").isActivated })
    }

    @Test
    fun nextAndPreviousProductOpenTheNeighboursInTheProductsCategory() {
        host.startToHome()
        val topBar = host.open3d().findViewById<View>(R.id.fragment_visualization_topbar)
        fun go(key: String, vararg texts: String) {
            if (!shown(key)) host.tap(host.button("MENU_CONFIGURATOR"))
            host.tap(host.button(key))
            assertTrue(host.texts(topBar).toString(), host.until(60) { host.texts(topBar).take(2) == texts.toList() })
        }
        // Base units, by name: Base unit 60, Base unit 80, Oven tower; the first's previous is the last.
        go("NEXT_PRODUCT", "Base unit 80", "419 €")
        go("PREVIOUS_PRODUCT", "Base unit 60", "349 €")
        go("PREVIOUS_PRODUCT", "Oven tower", "689 €")
    }

    @Test
    fun qualityAndSensitivityChosenInTheSettingsReachTheNextScreensEngineAfterACatalogUpdate() {
        host.startToHome()
        var screen = host.open3d()
        host.tap(screen.findViewById<View>(R.id.fragment_visualization_settings))
        val update = host.app.getString(R.string.update_catalog)
        val list = generateSequence(host.waitFor(update)) { it.parent as? View }.first { it is RecyclerView } as RecyclerView
        // The list scrolled down to each setting, whose row holds its spinner: Low, Medium, High.
        fun scrollTo(text: String, by: Int) = assertTrue(host.until { host.find(text) != null || run { list.scrollBy(0, by); false } })
        fun choose(label: Int, position: Int) {
            scrollTo(host.app.getString(label), 200)
            spinner(generateSequence(host.find(host.app.getString(label))) { it.parent as? View }.first { it.parent === list })!!
                .setSelection(position, true)
        }
        choose(R.string.rendering_quality, 0)
        choose(R.string.renderer_sensibility, 2)
        scrollTo(update, -200)
        // The catalog updated from the settings, the app comes back home; the product opens in 3D again.
        host.tap(host.app.getString(R.string.update_catalog))
        host.acceptDialog()
        assertTrue(host.until(120) { host.top is AbstractHomeActivity && !host.top!!.isFinishing })
        // Opened as open3d does, the camera already allowed.
        host.tap("Meubles bas")
        host.tap(generateSequence(host.waitFor("Base unit 60")) { it.parent as? View }.first { it.parent is RecyclerView }
            .findViewById<View>(R.id.item_furniture_visualize))
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && AppController.getChooserState().isReady() })
        screen = host.top!!
        assertTrue(host.until { EngineManager.getInstance().quality == EngineManager.Quality.LOW })
        assertEquals(TrackballManipulator.Sensibility.HIGH, ManipulatorSettings.sensibility)
        val topBar = screen.findViewById<View>(R.id.fragment_visualization_topbar)
        host.until { host.texts(topBar).take(2) == listOf("Base unit 60", "349 €") }
        assertEquals(listOf("Base unit 60", "349 €"), host.texts(topBar).take(2))
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
