package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.view.View
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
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
    fun cartPanelOpensBelowTheTopBarAndCloses() {
        openAndClose("CART", host.app.getString(R.string.add_to_cart)) { screen ->
            belowTheTopBar(screen, screen.findViewById(R.id.fragment_recap_title))
            host.back()
        }
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
