package com.talrerel.quadenix.android.activities

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A theme or a shade chosen in the 3D screen, from the app's start: the product's price in the
 * screen's top bar follows the choice (the server's Oak theme costs 30 €, its Anthracite shade 20 €).
 */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationShadeTest {
    private val host = AppHost()

    private fun price() = host.top!!.findViewById<View>(R.id.fragment_visualization_topbar)
        .findViewById<TextView>(R.id.fragment_visualization_top_price).text.toString()

    /** From the start to the 3D screen, then [key]'s chooser and its item [item]: the price before and after. */
    private fun choose(key: String, item: String): List<String> {
        host.startToHome()
        host.open3d()
        // The price changes with a fade (300 ms): the test waits for the product's own.
        host.until { price() == "349 €" }
        val before = price()
        host.tap(host.button(key))
        host.tap(item)
        host.until { price() != before }
        return listOf(before, price())
    }

    @Test
    fun themeChosenIn3dChangesThePrice() = assertEquals(listOf("349 €", "379 €"), choose("THEMES", "Oak"))

    @Test
    fun shadeChosenIn3dChangesThePrice() =
        assertEquals(listOf("349 €", "369 €"), choose("CONFIGURE_SHADES", "Anthracite"))

    @Test
    fun themesChooserRowsShowTheirNamesAndPrices() {
        host.startToHome()
        val screen = host.open3d()
        host.tap(host.button("THEMES"))
        val oak = host.waitFor("Oak")
        val row = generateSequence(oak) { it.parent as? View }.first { it.findViewById<View>(R.id.item_part_chooser_price) != null }
        val price = row.findViewById<TextView>(R.id.item_part_chooser_price)
        host.savePicture(screen, "target/visualization-themes.png")
        // Each text gets its line, none clipped by its cell or the chooser.
        for (text in listOf(host.find("Classic") as TextView, oak as TextView, price)) {
            val shown = Rect()
            assertTrue("${text.text}: ${text.height} px", text.getGlobalVisibleRect(shown) && shown.height() == text.height && text.height >= text.lineHeight)
        }
        assertEquals("30 €", price.text.toString())
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
