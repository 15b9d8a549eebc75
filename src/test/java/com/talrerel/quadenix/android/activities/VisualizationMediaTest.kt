package com.talrerel.quadenix.android.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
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
        host.tap(host.button("PHOTO"))
        val share = screen.findViewById<View>(R.id.fragment_visualization_screenshot_share)
        val picture = screen.findViewById<ImageView>(R.id.fragment_visualization_screenshot_image)
        assertTrue(host.until { share.isShown && picture.drawable != null })
        host.savePicture(screen, "target/visualization-photo.png")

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

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
