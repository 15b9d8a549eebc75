/*
 * Hosts a SurfaceView that shows a vision CameraSource preview and sizes it to fill this view
 * while keeping the preview's aspect ratio. The camera starts only when a start has been requested
 * and the surface exists. The surface callback and every layout pass both retry the start, so
 * whichever of the two comes last triggers it. A successful start stores the real preview size and
 * requests a relayout, so onLayout can scale the child to those dimensions. Permission and I/O
 * failures from the retries are logged rather than thrown.
 */
package com.talrerel.quadenix.android.util.camera

import android.Manifest
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import androidx.annotation.RequiresPermission
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.CameraSource
import java.io.IOException

/**
 * Camera Preview.
 */
class CameraSourcePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    ViewGroup(context, attrs) {

    var startRequested: Boolean = false
    var surfaceReady: Boolean = false
    var cameraSource: CameraSource? = null
    var previewSize: Size? = null
    val surfaceView: SurfaceView

    init {
        startRequested = false
        surfaceReady = false
        surfaceView = SurfaceView(getContext()).apply {
            holder.addCallback(SurfaceStateCallback())
        }
        addView(this.surfaceView)
    }

    /**
     * Start the camera source if ready.
     * @throws SecurityException if android doesn't have CAMERA permission.
     * @throws IOException if camera source can't be start.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    @Throws(IOException::class)
    fun startCameraIfReady() {
        // startRequested is cleared only after start returns, so later layout passes don't restart
        // a running camera. If start throws, the request stays pending.
        if (startRequested && surfaceReady) {
            cameraSource!!.start(surfaceView.holder)
            previewSize = cameraSource!!.previewSize
            startRequested = false
            // Relayout so onLayout uses the preview size just read instead of the fallback.
            requestLayout()
        }
    }

    inner class SurfaceStateCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(surface: SurfaceHolder) {
            surfaceReady = true
            try {
                startCameraIfReady()
            } catch (e: SecurityException) {
                Log.e(TAG, "Do not have permission to start the camera", e)
            } catch (e: IOException) {
                Log.e(TAG, "Could not start camera source.", e)
            }
        }

        override fun surfaceDestroyed(surface: SurfaceHolder) {
            // This blocks startCameraIfReady until the surface is created again.
            surfaceReady = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val previewSize = previewSize
        // Falls back to 320x240 until the camera reports a preview size.
        var width = previewSize?.width ?: 320
        var height = previewSize?.height ?: 240
        if (isPortraitMode()) {
            // In portrait, the camera width and height are swapped before the aspect ratio is
            // applied.
            width = height.also { height = width }
        }
        val layoutWidth = right - left
        val layoutHeight = bottom - top

        // Computes height and width for potentially doing fit width.
        var childWidth: Int = layoutWidth
        var childHeight: Int = (layoutWidth / width.toFloat() * height).toInt()

        // If height is too short using fit width, does fit height instead.
        if (childHeight < layoutHeight) {
            // Example: a 1080x1920 portrait layout with a 640x480 preview swaps to 480x640.
            // Fitting the width gives a height of 1440, which is under 1920, so the child becomes
            // 1440x1920, wider than the layout.
            childWidth = (layoutHeight / height.toFloat() * width).toInt()
            childHeight = layoutHeight
        }

        for (i in 0 until childCount) {
            getChildAt(i).layout(0, 0, childWidth, childHeight)
        }

        try {
            // Layout is the second retry point for a pending start, after surface creation.
            startCameraIfReady()
        } catch (e: SecurityException) {
            Log.e(TAG, "Do not have permission to start the camera", e)
        } catch (e: IOException) {
            Log.e(TAG, "Could not start camera source.", e)
        }
    }

    private fun isPortraitMode(): Boolean {
        return when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                false
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                true
            }
            else -> {
                Log.d(TAG, "isPortraitMode returning false by default")
                false
            }
        }
    }

    companion object {

        private const val TAG = "CameraSourcePreview"
    }
}
