/*
 * Drives the app from its start to the 3D product screen and checks the product's album beside the
 * 3D view, the datasheet panel and the numbered help steps. Each test calls startToHome, then
 * open3d with a product name or none, then acts through AppHost's taps and drags. It asserts on
 * host.until, whose condition is checked until it holds. Views that appear or get replaced later
 * are looked up again inside those conditions rather than held once. A class rule keeps one
 * ReplacementServer running for the whole class.
 */
package com.talrerel.quadenix.android.activities

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import network.ReplacementServer
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's album of the product, its datasheet and its help steps, from the app's start. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationHelpAndAlbumTest {
    private val host = AppHost()

    @Test
    fun productsAlbumShowsBesideThe3dViewAndATappedPhotoOpensAtItsPage() {
        host.startToHome()
        val screen = host.open3d("Base unit 80")
        // The side view lists the product's photos (its presentation photo, then its album of two).
        var album: RecyclerView? = null
        // album is reassigned on every check because the side view's list may not be attached yet;
        // the tap below relies on it being non-null once the wait succeeds.
        assertTrue(host.until { album = screen.findViewById<View>(R.id.fragment_visualization_3d_sideview).findViewById(R.id.recycler); album?.isShown == true && album?.adapter?.itemCount == 3 })
        // Position 1 is the album's first photo, after the presentation photo at 0, so the pager
        // must open on page 1 of its 3.
        host.tap(album!!.findViewHolderForAdapterPosition(1)!!.itemView)
        val pager = screen.findViewById<ViewPager2>(R.id.fragment_fullscreen_album_pager)
        assertTrue(host.until { pager?.isShown == true && pager.adapter?.itemCount == 3 && pager.currentItem == 1 })
    }

    @Test
    fun datasheetButtonShowsTheProductsNameAndPrice() {
        host.startToHome()
        val screen = host.open3d()
        host.tap(host.button("DATASHEET"))
        // A lambda, because the details view only exists once the panel has loaded, so it is found
        // again on each check.
        val name = { screen.findViewById<TextView>(R.id.fragment_description_details_name) }
        assertTrue(host.until { name()?.isShown == true && name()?.text == "Base unit 60" })
        val price = screen.findViewById<TextView>(R.id.fragment_description_details_price)
        // A prefix match, because the price text goes on past "349" with its currency.
        assertTrue(price.text.toString(), price.isShown && price.text.startsWith("349"))
    }

    /** [view] shows whole: no parent clips it. */
    @Test
    fun datasheetPanelShowsTheNameAndPriceOfAProductWithAnAlbum() {
        host.startToHome()
        val screen = host.open3d("Base unit 80")
        host.tap(host.button("DATASHEET"))
        // The album comes first in the panel: a finger scrolls its list down to the details.
        val list = screen.findViewById<RecyclerView>(R.id.fragment_description_recycler)
        val name = { screen.findViewById<TextView>(R.id.fragment_description_details_name) }
        val price = { screen.findViewById<TextView>(R.id.fragment_description_details_price) }
        // && binds before ||: while either view is still clipped, the run block drags the list up
        // a quarter of its height if it is shown, then returns false so the wait goes on.
        assertTrue(host.until { host.showsWhole(name()) && host.showsWhole(price()) || run { if (list.isShown) host.drag(list, -list.height / 4f); false } })
        assertTrue(name().text == "Base unit 80" && price().text.startsWith("419"))
    }

    @Test
    fun albumOpensAfterTheDatasheetWasShown() {
        host.startToHome()
        val screen = host.open3d("Base unit 80")
        host.tap(host.button("DATASHEET"))
        assertTrue(host.until { screen.findViewById<View>(R.id.fragment_description_recycler)?.isShown == true })
        // The panel's back button closes it.
        host.tap(screen.findViewById<View>(R.id.fragment_catalog_back_button))
        // Closing is confirmed by the list leaving the view tree, not just by it being hidden.
        assertTrue(host.until { screen.findViewById<View>(R.id.fragment_description_recycler) == null })
        val album = screen.findViewById<View>(R.id.fragment_visualization_3d_sideview).findViewById<RecyclerView>(R.id.recycler)
        // The !! fails the test if position 1's holder is not laid out once the panel is gone.
        host.tap(album.findViewHolderForAdapterPosition(1)!!.itemView)
        val pager = { screen.findViewById<ViewPager2>(R.id.fragment_fullscreen_album_pager) }
        assertTrue(host.until { pager()?.isShown == true && pager().adapter?.itemCount == 3 && pager().currentItem == 1 })
    }

    @Test
    fun helpGoesByFingerToItsLastStepEachBoxWholeAndShowsAgainOnTheNextProduct() {
        host.startToHome()
        val screen = host.open3d()
        val box = screen.findViewById<View>(R.id.fragment_visualization_step_help)
        host.tap(screen.findViewById<View>(R.id.fragment_visualization_help))
        for (step in 1..9) {
            // Each of the 9 steps is matched by its "Step n/9" prefix; on failure the message
            // lists every shown text.
            assertTrue(host.texts().toString(), host.until { host.texts().any { it.startsWith("Step $step/9") } })
            // The box moves beside its step's button (400 ms), whole on the screen, its Next over the top bar.
            repeat(5) { host.runHost() }
            assertTrue("step $step", host.showsWhole(box))
            host.tap(box.findViewById<View>(R.id.fragment_visualization_step_help_next))
        }
        // The last step's Next closes the help; the product is left, and the next one's Help starts again.
        assertTrue(host.until { !box.isShown })
        host.tap(screen.findViewById<View>(R.id.fragment_visualization_close))
        assertTrue(host.until { host.top is CatalogActivity })
        host.back()
        val next = host.open3d("Base unit 80")
        host.tap(next.findViewById<View>(R.id.fragment_visualization_help))
        // Only the "Step 1/" prefix is checked, as this product's step count is not asserted.
        assertTrue(host.texts().toString(), host.until { host.texts().any { it.startsWith("Step 1/") } })
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
