package com.talrerel.quadenix.android.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import configurator.listeners.InputListener
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D screen's media buttons as the user reaches them from the start: the photo of the 3D view and its share. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationMediaTest {
    private val host = AppHost()

    @Test
    fun photoButtonShowsThePictureOfThe3dViewAndItsShareSendsItOut() {
        host.startToHome()
        val screen = host.open3d()
        // The configurator's input listeners hear the inputs that it leaves to the screens, as the photo.
        val heard = ArrayList<ActionDispatcher.Action>()
        AppController.getChooserState().addListener(object : InputListener { override fun onInput(input: ActionDispatcher.Action) { heard.add(input) } })
        host.tap(host.button("PHOTO"))
        assertEquals(listOf(ActionDispatcher.Action.PHOTO), heard)
        val share = screen.findViewById<View>(R.id.fragment_visualization_screenshot_share)
        val picture = screen.findViewById<ImageView>(R.id.fragment_visualization_screenshot_image)
        assertTrue(host.until { share.isShown && picture.drawable != null })
        host.savePicture(screen, "target/visualization-photo.png")
        // The picture's close has the top bar's close face.
        val close = screen.findViewById<ImageView>(R.id.fragment_visualization_screenshot_close)
        assertEquals(screen.getDrawable(R.drawable.button_close)!!.constantState, close.drawable.constantState)

        host.tap(share)
        val chooser = host.outside.single { it.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/*", sent.type)
        @Suppress("DEPRECATION")
        val sentPicture = host.app.contentResolver.openInputStream(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!).use { BitmapFactory.decodeStream(it) }
        assertTrue(sentPicture.width > 0 && sentPicture.height > 0)
    }

    @Test
    fun videosPanelPlaysItsVideoWithoutTheEmptyListText() {
        host.startToHome()
        val screen = host.open3d()
        host.tap(host.button("VIDEOS"))
        assertTrue(host.until { screen.findViewById<View>(R.id.video_fragment_surface_view)?.isShown == true })
        host.savePicture(screen, "target/visualization-video.png")
        // The list holds no video (its one video plays at once): where its empty text lies, the screen draws the
        // same with the text and without it.
        val empty = host.find(host.app.getString(R.string.sentence_empty_generic)) ?: return
        val place = Rect().also { empty.getGlobalVisibleRect(it) }
        fun drawn() = Bitmap.createBitmap(screen.window.decorView.width, screen.window.decorView.height, Bitmap.Config.ARGB_8888)
            .also { screen.window.decorView.draw(Canvas(it)) }.let { Bitmap.createBitmap(it, place.left, place.top, place.width(), place.height()) }
        val withText = drawn()
        empty.alpha = 0f
        assertTrue(withText.sameAs(drawn()))
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
