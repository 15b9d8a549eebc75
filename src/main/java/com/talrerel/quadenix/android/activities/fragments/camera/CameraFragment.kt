/*
 * Drives the legacy android.hardware.Camera API for the camera screen. openCamera opens the first
 * back-facing camera and picks picture and preview sizes. It then sets focus and antibanding,
 * derives focal length and sensor size, starts the preview on the view's texture and hands the
 * values to storeCameraValues. setDisplayRotation keeps the preview orientation and
 * pictureRotation in step with the display, both at open time and through
 * onDisplayRotationChanged. The private size classes carry aspect ratio and area for the size
 * comparisons, and releaseCamera and capturePhoto dereference camera with !!, so they need a
 * completed openCamera.
 */
package com.talrerel.quadenix.android.activities.fragments.camera

import android.hardware.Camera
import android.view.Surface
import app.camera.callbacks.PictureSaver
import app.permission.DisplayUtils
import app.math.vector.Vector22
import z5.Resolution
import java.io.File
import java.io.IOException
import kotlin.math.abs
import kotlin.math.tan

class CameraFragment : _CameraFragmentBase() {
    @JvmField
    var camera: Camera? = null
    /**
     * Info of the opened camera; setDisplayRotation reads its sensor orientation, so it must be
     * set before that method runs.
     */
    private var cameraInfo: Camera.CameraInfo? = null

    /**
     * Orientation, in degrees, last applied to the camera preview.
     */
    private var displayOrientation = 0

    /**
     * Rotation, in degrees, that turns a captured picture upright: the preview's orientation.
     */
    @JvmField
    var pictureRotation = 0

    /**
     * Throws NullPointerException if no camera was opened; the base class's closeCamera calls it
     * only after a completed open.
     */
    override fun releaseCamera() {
        camera!!.stopPreview()
        camera!!.release()
    }

    override fun onPreviewSizeChanged(width: Int, height: Int) {
    }

    /**
     * Does nothing while no camera is open; otherwise the preview is stopped before the
     * orientation changes and restarted after it.
     */
    override fun onDisplayRotationChanged(rotation: Int) {
        if (camera != null) {
            camera!!.stopPreview()
            setDisplayRotation(rotation)
            camera!!.startPreview()
        }
    }

    override fun openCamera(width: Int, height: Int) {
        val cameraCount = Camera.getNumberOfCameras()
        camera = null
        cameraInfo = null
        val tmpCameraInfo = Camera.CameraInfo()
        // The loop stops at the first back-facing camera, so tmpCameraInfo still holds that
        // camera's info when it is stored.
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, tmpCameraInfo)
            if (tmpCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.camera = Camera.open(i)
                this.cameraInfo = tmpCameraInfo
                break
            }
        }
        // With no back camera, or no cameras at all, opening fails here; openCameraWithLock then
        // returns its lock permit and rethrows.
        if (this.camera == null) {
            throw IllegalStateException("Could not find back camera !")
        }

        // The preferred aspect ratio is the screen's.
        val display = DisplayUtils.getScreenSize(requireActivity())
        // Only the aspect ratio of this size is used, for example 1080x2340 gives about 0.4615.
        val preferredResolution =
            PictureSize(
                display.x,
                display.y
            )
        // Start from the current picture size and look for a better supported one.
        var result: PictureSize
        result = PictureSize(camera!!.parameters.pictureSize)
        // Tracks the largest-area picture size, starting from the current one; on equal areas the
        // earlier size stays, since the comparison is strict.
        var maxResult = PictureSize(camera!!.parameters.pictureSize)
        for (it in camera!!.parameters.supportedPictureSizes) {
            val size = PictureSize(it)
            val better =
                size.isAtLeastFullHd && (abs(size.aspectRatio - preferredResolution.aspectRatio) < abs(
                    result.aspectRatio - preferredResolution.aspectRatio
                ) ||
                    abs(size.aspectRatio - preferredResolution.aspectRatio).compareTo(
                        abs(result.aspectRatio - preferredResolution.aspectRatio)
                    ) == 0 &&
                    size.area > result.area)
            if (better) {
                result = size
            }
            if (size.area > maxResult.area) {
                maxResult = size
            }
        }
        // The largest picture size is both the size set on the camera and the resolution passed to
        // storeCameraValues.
        val maxResolution = Resolution(maxResult.width, maxResult.height)
        // Target for the preview search: the aspect ratio and area of the largest picture size.
        val previewSize = PreviewSize(maxResult)
        var previewResolution =
            PreviewSize(camera!!.parameters.previewSize)
        // A size replaces the choice when a side is at least 1080 and its aspect ratio is closer
        // to the target's, or equally close with a closer area. For a 4000x3000 target (1.333),
        // 1440x1080 (difference 0) beats 1920x1080 (difference 0.444); if nothing qualifies the
        // current preview size stays.
        for (it in camera!!.parameters.supportedPreviewSizes) {
            val size = PreviewSize(it)
            val different =
                size.isAtLeastFullHd && (
                    abs(size.aspectRatio - previewSize.aspectRatio) < abs(
                        previewResolution.aspectRatio -
                            previewSize.aspectRatio
                    ) ||
                        abs(size.aspectRatio - previewSize.aspectRatio).compareTo(
                            abs(previewResolution.aspectRatio - previewSize.aspectRatio)
                        ) == 0 &&
                        abs(size.area - previewSize.area) < abs(previewResolution.area - previewSize.area)
                    )
            if (different) {
                previewResolution = size
            }
        }
        val cameraParameters = camera!!.parameters
        cameraParameters.setPictureSize(maxResult.width, maxResult.height)
        var sensorWidth = 0f
        var sensorHeight = 0f
        val focalLength = Vector22(
            0f,
            0f
        )
        val sensorSize = Vector22(
            0f,
            0f
        )
        var swappedDimensions = false
        val rotation = DisplayUtils.getRotation(requireActivity())
        when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                cameraParameters.setPreviewSize(previewResolution.width, previewResolution.height)
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                cameraParameters.setPreviewSize(previewResolution.width, previewResolution.height)
                swappedDimensions = false
            }
        }

        val supportedFocusModes = cameraParameters.supportedFocusModes
        // Preference order is continuous-picture, then auto, then infinity; when none is supported
        // the current mode is kept.
        cameraParameters.focusMode =
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE else if (supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_AUTO
                )
            ) Camera.Parameters.FOCUS_MODE_AUTO else if (supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_INFINITY
                )
            ) Camera.Parameters.FOCUS_MODE_INFINITY else cameraParameters.focusMode

        // The supported antibanding list may be null, so it is checked before looking for the auto
        // mode.
        if (cameraParameters.getSupportedAntibanding() != null) {
            if (cameraParameters.getSupportedAntibanding()
                .contains(Camera.Parameters.ANTIBANDING_AUTO)
            ) {
                cameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO)
            }
        }

        // Both components get the same focal length the camera reports, in millimetres.
        val eqFocalCam = cameraParameters.focalLength
        val realFocalCam = cameraParameters.focalLength
        focalLength.x = eqFocalCam
        focalLength.y = realFocalCam

        // Sensor size derived from the view angles and the focal length.
        val horizontalAngle = Math.toRadians(cameraParameters.horizontalViewAngle.toDouble()).toFloat()
        val verticalAngle = Math.toRadians(cameraParameters.verticalViewAngle.toDouble()).toFloat()

        // Each sensor dimension is 2·tan(angle/2)·focal length; a 60° horizontal angle at 4 mm
        // gives 2·tan(30°)·4 ≈ 4.62 mm.
        sensorWidth = 2 * tan(horizontalAngle / 2) * focalLength.x
        sensorHeight = 2 * tan(verticalAngle / 2) * focalLength.y
        sensorSize.x = sensorWidth
        sensorSize.y = sensorHeight

        // getParameters returns a separate object, so none of the changes above take effect until
        // it is assigned back here.
        this.camera!!.parameters = cameraParameters
        // Orientation is applied after the parameters and before the preview starts.
        setDisplayRotation(requireActivity().windowManager.defaultDisplay.rotation)

        // An IOException becomes IllegalStateException, so openCameraWithLock's handler for any
        // Throwable still returns the lock permit.
        withView<CameraViewHolder> {
            textureView.setAspectRatio(
                if (swappedDimensions) previewResolution.height else previewResolution.width,
                if (swappedDimensions) previewResolution.width else previewResolution.height
            )
            try {
                camera!!.setPreviewTexture(textureView.surfaceTexture)
            } catch (e: IOException) {
                throw IllegalStateException("Could not attach preview texture !", e)
            }
        }

        this.camera!!.startPreview()
        // Runs last, after the preview started; besides storing the values, it returns the lock
        // permit that openCameraWithLock took.
        storeCameraValues(maxResolution, focalLength, sensorSize)
    }

    /**
     * Needs camera and cameraInfo to be set. An unknown rotation value leaves degrees at 0.
     */
    private fun setDisplayRotation(displayRotation: Int) {
        // Compensate for the current UI display rotation.
        var degrees = 0
        when (displayRotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        // Compensate using the camera sensor orientation.
        displayOrientation = (cameraInfo!!.orientation - degrees + 360) % 360
        camera!!.setDisplayOrientation(displayOrientation)
        pictureRotation = displayOrientation
    }

    /**
     * Aspect ratio is width over height as a float, so a height of 0 yields infinity or NaN
     * instead of an exception.
     */
    private sealed class CameraSize protected constructor(width: Int, height: Int) {
        @JvmField
        val width: Int = width
        val height: Int
        val aspectRatio: Float
        val area: Long

        init {
            this.height = height
            aspectRatio = width / height.toFloat()
            area = (width * height).toLong()
        }

        protected abstract fun validate()
        /**
         * True when either side is at least 1080, so 1080x720 and 720x1080 qualify while 1280x720
         * does not.
         */
        val isAtLeastFullHd: Boolean
            get() {
                validate()
                if (width >= 1080) {
                    return true
                }
                validate()
                return height >= 1080
            }
    }

    private class PreviewSize : CameraSize {

        constructor(size: Camera.Size) : super(size.width, size.height) {}
        /**
         * Copies another size's dimensions; openCamera uses it to turn the largest picture size
         * into the preview target.
         */
        constructor(size: CameraSize) : super(size.width, size.height) {}

        override fun validate() {
        }
    }

    private class PictureSize(width: Int, height: Int) : CameraSize(width, height) {

        constructor(size: Camera.Size) : this(size.width, size.height) {}

        override fun validate() {
        }
    }

    override fun capturePhoto(file: File) {
        // Only the JPEG callback is given; PictureSaver receives this fragment and the output
        // file.
        camera!!.takePicture(null, null, PictureSaver(this, file))
    }
}
