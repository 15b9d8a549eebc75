package com.talrerel.quadenix.android.activities.fragments.camera

import android.media.Image
import android.os.Handler
import android.os.HandlerThread
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Camera fragment of the camera2 API (API 21+): JPEG images from its ImageReader are written on
 * its background thread (ImageSaveListener posts an ImageSaver there).
 */
class CameraFragmentV21 : Fragment() {
    /** File the next captured image goes to; null while no capture is pending. */
    @JvmField
    var pictureFile: File? = null

    /** Runs the image writes; alive between onResume and onPause. */
    @JvmField
    var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null

    override fun onResume() {
        super.onResume()
        val thread = HandlerThread("CameraBackground")
        thread.start()
        backgroundThread = thread
        backgroundHandler = Handler(thread.looper)
    }

    override fun onPause() {
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        backgroundThread = null
        backgroundHandler = null
        super.onPause()
    }

    /** Writes the JPEG bytes of image to file, then closes the image. */
    inner class ImageSaver(private val image: Image, private val file: File) : Runnable {
        override fun run() {
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            try {
                FileOutputStream(file).use { it.write(bytes) }
            } catch (e: IOException) {
                e.printStackTrace()
                file.delete()
            } finally {
                image.close()
            }
        }
    }
}
