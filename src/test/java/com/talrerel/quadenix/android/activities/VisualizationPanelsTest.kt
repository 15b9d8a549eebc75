package com.talrerel.quadenix.android.activities

import android.app.Activity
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

/** The 3D screen's panels, from the app's start: each one that its menu button opens, the button or the back key closes. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationPanelsTest {
    private val host = AppHost()

    /** From the start to the 3D screen: [key]'s panel, showing [text], opens, then the same button closes it. */
    private fun openAndClose(key: String, text: String): Activity {
        host.startToHome()
        val screen = host.open3d()
        host.tap(host.button(key))
        host.waitFor(text)
        host.tap(host.button(key))
        assertTrue(host.until { host.find(text) == null })
        return screen
    }

    @Test
    fun chooserClosesByItsButtonAndByBackAndOpensAgain() {
        // Exceptions that reach no handler (the chooser's loading on RxJava's threads).
        val errors = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        val screen = openAndClose("THEMES", "Oak")
        host.tap(host.button("THEMES"))
        host.waitFor("Oak")
        host.back()
        assertTrue(host.until { host.find("Oak") == null })
        assertSame(screen, host.top)
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun videosPanelOpensAndCloses() {
        openAndClose("VIDEOS", host.app.getString(R.string.videos_title))
    }

    @Test
    fun cartPanelOpensAndCloses() {
        openAndClose("CART", host.app.getString(R.string.add_to_cart))
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
