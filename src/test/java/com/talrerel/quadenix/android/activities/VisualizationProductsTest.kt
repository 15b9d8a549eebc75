package com.talrerel.quadenix.android.activities

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import network.ReplacementServer
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's products: a second one added from its catalog, one removed, the top bar following. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationProductsTest {
    private val host = AppHost()

    @Test
    fun aSecondProductIsAddedThenOneRemovedAndThePriceFollows() {
        host.startToHome()
        val screen = host.open3d()
        val topBar = screen.findViewById<View>(R.id.fragment_visualization_topbar)
        fun shows(vararg texts: String) = assertTrue(host.texts(topBar).toString(), host.until { host.texts(topBar).take(3) == texts.toList() })
        shows("Base unit 60", "349 €", "Indicative price")

        host.tap(host.button("ADD_FURNITURE"))
        // Beside the product's album the catalog's row shows two products: it is scrolled to the third.
        val row = screen.findViewById<RecyclerView>(R.id.fragment_furniture_recycler)
        assertTrue(host.until { row.childCount > 0 })
        row.scrollToPosition(2)
        host.tap("Wall unit 60")
        shows("2 products", "608 €", "Indicative price")

        // The user touches the product in the middle of the 3D view: it is selected, then removed.
        host.touch(screen.findViewById<ViewGroup>(R.id.fragment_visualization_3d).getChildAt(0))
        shows("Base unit 60", "349 €", "Indicative price")
        host.tap(host.button("REMOVE_FURNITURE"))
        shows("Wall unit 60", "259 €", "Indicative price")
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
