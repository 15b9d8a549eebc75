package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.ar.screen.ArScreenRenderer
import app.configurator2.AppController
import com.google.android.gms.internal.measurement.MeasurementRecorder
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's chat, settings and cart buttons, and the rating prompt on leaving it, from the app's start. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationButtonsTest {
    private val host = AppHost()
    private fun text(id: Int) = host.app.getString(id)

    @Test
    fun chatButtonOpensTheChat() {
        host.startToHome()
        val screen = host.open3d()
        host.tap(screen.findViewById<View>(R.id.fragment_visualization_chat))
        assertTrue(host.top is WebViewChatActivity)
    }

    @Test
    fun settingsButtonOpensAndClosesTheSettingsAndCartButtonAddsToTheCart() {
        host.startToHome()
        val screen = host.open3d()
        val settings = screen.findViewById<View>(R.id.fragment_visualization_settings)
        host.tap(settings)
        assertTrue(host.texts().containsAll(listOf("demo@quadenix.test", text(R.string.log_out), text(R.string.update_catalog))))
        host.tap(settings)
        assertFalse(host.texts().contains(text(R.string.log_out)))

        host.tap(host.button("CART"))
        assertTrue(host.texts().containsAll(listOf("Base unit 60", text(R.string.add_to_cart), text(R.string.display_cart))))
        assertTrue(host.texts().any { it.startsWith("Total : 349 €") })
        // Added from the panel (the 3D view's screenshot goes with it), the product shows in the cart's recap.
        host.tap(text(R.string.add_to_cart))
        host.waitFor("Quantity : 1")
    }

    @Test
    fun topBarShowsTheWholeProductNameAndACloseOfItsOwnThatLeaves() {
        host.startToHome()
        val screen = host.open3d("Base unit 80")
        val title = screen.findViewById<TextView>(R.id.fragment_visualization_top_title)
        assertTrue(host.until { title.isShown && title.text == "Base unit 80" })
        host.savePicture(screen, "target/visualization-top-bar.png")
        assertTrue("${title.layout.lineCount} lines", title.layout.lineCount <= 2)
        // The close's face reads as a close, not "Prev" (the placeholder of the previous buttons).
        val close = screen.findViewById<ImageButton>(R.id.fragment_visualization_close)
        assertNotEquals(screen.getDrawable(R.drawable.ic_arrow_left)!!.constantState, close.drawable.constantState)
        host.tap(close)
        assertTrue(host.until { host.top is CatalogActivity })
    }

    @Test
    fun dragInFromTheLeftEdgeOfThe3dViewTurnsTheSceneAndOpensNoDrawer() {
        host.startToHome()
        val screen = host.open3d()
        val view3d = screen.findViewById<ViewGroup>(R.id.fragment_visualization_3d).getChildAt(0)
        val camera = ArScreenRenderer.cameraProvider!!.camera
        var before = camera.getPosition()
        // The camera's start animation ends: it stays still for a second.
        assertTrue(host.until { host.until(1) { false }; camera.getPosition().let { it.distance(before) < 0.01f || run { before = it; false } } })
        // A finger from the scene's left edge (where a drawer's edge takes a drag) across half of it.
        val time = SystemClock.uptimeMillis()
        val at = IntArray(2).also(view3d::getLocationInWindow)
        val x = at[0] + 2f
        val y = at[1] + view3d.height / 2f
        fun move(action: Int, step: Int) = view3d.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16L, action, x + view3d.width / 2f * step / 10, y, 0))
        move(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) move(MotionEvent.ACTION_MOVE, step)
        move(MotionEvent.ACTION_UP, 10)
        host.runHost()
        assertFalse((screen.findViewById<View>(R.id.base_drawer).parent as DrawerLayout).isDrawerVisible(GravityCompat.START))
        assertTrue(host.until { camera.getPosition().distance(before) > 1f })
    }

    /** A finger on the 3D view, 30 s idle, then a finger on the close button. */
    private fun idleThenClose(screen: Activity) {
        host.touch(screen.findViewById<ViewGroup>(R.id.fragment_visualization_3d).getChildAt(0))
        host.until(31) { false }
        host.tap(screen.findViewById(R.id.fragment_visualization_close))
    }

    /** From the fifth start from the launcher, a product in 3D left after idle time: the rating question shows first, without the causes. */
    private fun askedForRating() {
        host.startToHome()
        // Four more starts from the launcher, home left each time; the start screen's offered update is skipped.
        repeat(4) {
            host.back()
            host.launch(Intent(Intent.ACTION_MAIN).setClassName(host.app, AppHost.SPLASH_ACTIVITY))
            assertTrue(host.until {
                if (!host.skipTutorial()) (host.top as? SplashScreenActivity)?.findViewById<View>(R.id.skip_button)?.takeIf { it.isShown }?.let(host::tap)
                host.top.let { it is AbstractHomeActivity && !it.isFinishing }
            })
        }
        idleThenClose(host.open3d())
        host.waitFor(text(R.string.sentence_rating_test))
        val shown = host.texts(host.dialog!!.window!!.decorView)
        assertEquals(text(R.string.sentence_rating_test), shown.first())
        assertFalse(shown.contains(text(R.string.sentence_rating_cause_other)))
    }

    @Test
    fun ratingIsAskedOnLeaving3dFromTheFifthStartAfterIdleTimeAndNextTimePutsItOff() {
        askedForRating()
        host.tap(text(R.string.next_time))
        assertTrue(host.until { host.top is CatalogActivity && host.dialog == null })

        // Not asked again before the date that "Next time" set.
        val cell = generateSequence(host.waitFor("Base unit 60")) { it.parent as? View }.first { it.parent is RecyclerView }
        host.tap(cell.findViewById<View>(R.id.item_furniture_visualize))
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && AppController.getChooserState().isReady() })
        idleThenClose(host.top!!)
        assertTrue(host.until { host.top is CatalogActivity })
        assertNull(host.dialog)
    }

    @Test
    fun noToTheRatingQuestionShowsTheCausesAndSendReportsTheChosenOne() {
        askedForRating()
        host.tap(text(R.string.no))
        assertTrue(host.texts().containsAll(listOf(R.string.sentence_rating_cause_download, R.string.sentence_rating_cause_missing_products,
            R.string.sentence_rating_cause_ar, R.string.sentence_rating_cause_purchase, R.string.sentence_rating_cause_bug,
            R.string.sentence_rating_cause_other).map(::text)))
        host.tap(text(R.string.sentence_rating_cause_bug))
        host.tap(text(R.string.send))
        val bad = MeasurementRecorder.getInstance().events.filter { it.params.getString("action") == "ratingBad" }
        assertEquals(listOf("bugs"), bad.map { it.params.getString("label") })
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
