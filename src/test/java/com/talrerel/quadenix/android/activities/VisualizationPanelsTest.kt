package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ar.screen.ArScreenRenderer
import app.configurator2.AppController
import app.dimension.TaskRunner
import app.events.ObjectSelector
import app.pellerix.PelleRix
import app.selection.SelectionTool
import app.visualization.ar.ArCameraFragment
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import frame.FrameEvents
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's panels, from the app's start: each one that its menu button opens, below the top bar, its own close or the back key closes. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationPanelsTest {
    private val host = AppHost()

    /** The panels' views lie below the top bar: a finger on them is theirs. */
    private fun belowTheTopBar(screen: Activity, view: View) {
        val topBar = screen.findViewById<View>(R.id.fragment_visualization_topbar)
        val at = IntArray(2).also(view::getLocationInWindow)[1]
        assertTrue("$at", at >= IntArray(2).also(topBar::getLocationInWindow)[1] + topBar.height)
    }

    /** From the start to the 3D screen: [key]'s panel, showing [text], opens over the menus, whose buttons slide off; [close] closes it. */
    private fun openAndClose(key: String, text: String, close: (Activity) -> Unit) {
        host.startToHome()
        val screen = host.open3d()
        host.tap(host.button(key))
        host.waitFor(text)
        close(screen)
        assertTrue(host.until { host.find(text) == null })
    }

    /** The place on the screen of each of [keys]' buttons. */
    private fun places(keys: Collection<String>) = keys.map { IntArray(2).also(host.button(it)::getLocationInWindow).toList() }

    @Test
    fun afterTheChooserTheVideosAndTheCartEachMenuButtonIsBackAndOpensItsPanelAgain() {
        // Exceptions that reach no handler (the chooser's loading on RxJava's threads).
        val errors = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        host.startToHome()
        val screen = host.open3d()
        val panels = mapOf("THEMES" to "Oak", "VIDEOS" to host.app.getString(R.string.videos_title), "CART" to host.app.getString(R.string.add_to_cart))
        val places = places(panels.keys)
        repeat(2) {
            for ((key, text) in panels) {
                host.tap(host.button(key))
                host.waitFor(text)
                host.back()
                assertTrue(host.until { host.find(text) == null })
            }
            assertTrue(host.until { places(panels.keys) == places })
        }
        assertSame(screen, host.top)
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun videosPanelOpensAndItsPlayersCloseBelowTheTopBarClosesIt() {
        openAndClose("VIDEOS", host.app.getString(R.string.videos_title)) { screen ->
            val close = screen.findViewById<View>(R.id.video_fragment_close)
            belowTheTopBar(screen, close)
            host.tap(close)
        }
    }

    @Test
    fun cartPanelOpensBelowTheTopBarShowsTheProductsRowAndCloses() {
        openAndClose("CART", host.app.getString(R.string.add_to_cart)) { screen ->
            val title = screen.findViewById<TextView>(R.id.fragment_recap_title)
            belowTheTopBar(screen, title)
            // The title reads on the panel's background; the product's row shows whole, its reference as formatted text.
            assertTrue(ColorUtils.calculateContrast(title.currentTextColor, ((title.parent as View).background as ColorDrawable).color) >= 4.5)
            val list = screen.findViewById<View>(R.id.fragment_recap_container)
            assertTrue(host.texts(list).toString(), host.until { host.texts(list).containsAll(listOf("Base unit 60", "Ref. : FUR-001", "349 €")) })
            val reference = host.find("Ref. : FUR-001") as TextView
            assertTrue((reference.text as Spanned).getSpans(0, reference.length(), StyleSpan::class.java).isNotEmpty())
            host.back()
        }
    }

    @Test
    fun cartPanelShowsBothProductsRowsARowsDetailsItsPriceAndTheBackKeyReturnsToTheList() {
        host.startToHome()
        val screen = host.open3d("Oven tower")
        host.tap(host.button("ADD_FURNITURE"))
        val catalog = screen.findViewById<RecyclerView>(R.id.fragment_furniture_recycler)
        assertTrue(host.until { catalog.childCount > 0 })
        // A finger scrolls the catalog, a row across, until Wall unit 60's name is whole in it.
        assertTrue(host.until { host.showsWhole(host.find("Wall unit 60")) || run { host.drag(catalog, 0f, -catalog.width / 4f); false } })
        host.tap("Wall unit 60")
        // Once the product is added, the catalog closes.
        host.waitFor("2 products")
        host.tap(host.button("CART"))
        host.waitFor(host.app.getString(R.string.add_to_cart))
        val list = screen.findViewById<View>(R.id.fragment_recap_container)
        val price = screen.findViewById<ViewGroup>(R.id.fragment_recap_price_container).findViewById<TextView>(R.id.item_recap_price)
        fun shows(texts: List<String>, total: String) =
            assertTrue("${host.texts(list)} ${price.text}", host.until { host.texts(list).containsAll(texts) && price.text.contains(total) })
        shows(listOf("Oven tower", "689 €", "Wall unit 60", "259 €"), "948 €")
        val rows = list.findViewById<RecyclerView>(R.id.recycler)
        host.tap((0 until rows.childCount).map(rows::getChildAt).first { "Wall unit 60" in host.texts(it) })
        shows(listOf("Wall unit 60", "Ref. : FUR-003", "259 €"), "259 €")
        host.back()
        shows(listOf("Oven tower", "689 €", "Wall unit 60", "259 €"), "948 €")
    }

    /** The selection's tools, left while a finger holds one (a product's move), hold none when they come back. */
    @Test
    fun selectionToolsLeftDuringAMoveHoldNoneAfter() {
        host.startToHome()
        val screen = host.open3d() as FragmentActivity
        val view3d = screen.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .firstNotNullOf { it.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as? ArCameraFragment }
        val renderer = ArCameraFragment::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(view3d) as ArScreenRenderer
        val tools = renderer.sceneController!!.sceneView.findProcess(SelectionTool::class.java).renderer
        tools.activate()
        tools.setMode(PelleRix.Mode.MOVE)
        tools.deactivate()
        tools.activate()
        assertEquals(PelleRix.Mode.NONE, tools.mode)
    }

    /** The 3D screen left and opened again: the first screen's object selector takes no part in the new screen's frames. */
    @Test
    fun objectSelectorOfALeftScreenRunsInNoFrameOfTheNextOne() {
        host.startToHome()
        val view3d = host.open3d().let { it as FragmentActivity }.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .firstNotNullOf { it.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as? ArCameraFragment }
        val renderer = ArCameraFragment::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(view3d) as ArScreenRenderer
        val first = renderer.sceneController!!.sceneView.findProcess(ObjectSelector::class.java)
        host.back()
        host.tap(generateSequence(host.waitFor("Base unit 60")) { it.parent as? View }.first { it.parent is RecyclerView }
            .findViewById<View>(R.id.item_furniture_visualize))
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && AppController.getChooserState().isReady() })
        assertTrue(FrameEvents.FrameStages.UPDATE.callbacks.callbacks.none { (it as? TaskRunner)?.target === first })
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
