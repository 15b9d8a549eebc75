/*
 * Base fragment that runs the camera screen's lifecycle and leaves camera access to subclasses
 * through abstract open, release, rotation, preview-size and capture methods. onResume opens the
 * camera at once when the texture view already has a surface, and otherwise waits for the surface
 * listener; onPause stops orientation events and closes the camera. A one-permit semaphore guards
 * opening and closing. openCameraWithLock takes it, and it comes back either when openCamera
 * throws or through storeCameraValues, which the subclass calls at the end of a successful open.
 * While attached, the fragment turns the take-photo action into capturePhoto, and onPictureSaved
 * puts the photo and stored camera values into the project state.
 */
package com.talrerel.quadenix.android.activities.fragments.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import app.configurator2.AppController
import app.ui.callback.ActionDispatcher
import app.ui.callback.ActionDispatcher.Action
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.AutoFitTextureView
import diagnostics2.ErrorReport
import app.permission.DisplayUtils
import app.caldaro.ProjectEditState
import app.math.vector.Vector22
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import z5.FloatPair
import z5.Resolution
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import util.FileUtils
import ui.widgets.ResourceAwareViewHolder

abstract class _CameraFragmentBase : BaseFragment<ResourceAwareViewHolder>(), ActionDispatcher {
    /**
     * Watches for device orientation changes.
     */
    private var orientationListener: OrientationEventListener? = null
    /**
     * Single permit shared by opening and closing, so a close waits for an open still in progress.
     */
    private val cameraLock = Semaphore(1)
    /**
     * Set only after openCamera returns normally, so closeCamera calls releaseCamera only for a
     * completed open.
     */
    private var cameraOpened = false
    /**
     * A new surface opens the camera and size changes go to the subclass; returning true from
     * onSurfaceTextureDestroyed lets the view release the texture.
     */
    private val surfaceTextureListener: TextureView.SurfaceTextureListener =
        object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                texture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                openCameraWithLock(this@_CameraFragmentBase, width, height)
            }

            override fun onSurfaceTextureSizeChanged(
                texture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                onPreviewSizeChanged(width, height)
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
    /**
     * These three hold zeros until the first successful open fills them through storeCameraValues;
     * onPictureSaved reads them.
     */
    private val maxCameraResolution = Resolution(0, 0)
    private val focalLength = Vector22(
        0f,
        0f
    )
    private val sensorSize = Vector22(
        0f,
        0f
    )

    class CameraViewHolder(root: View) : ResourceAwareViewHolder(root) {
        // Looked up on first access, after the layout has been attached.
        val textureView: AutoFitTextureView by lazy { findView(R.id.fragment_camera_texture) }

        override fun onCreate(savedState: Bundle?) {}
    }

    abstract fun releaseCamera()
    abstract fun onPreviewSizeChanged(width: Int, height: Int)
    abstract fun onDisplayRotationChanged(displayRotation: Int)
    abstract fun openCamera(width: Int, height: Int)
    override fun createViewHolder(root: View): ResourceAwareViewHolder {
        return CameraViewHolder(root)
    }

    /**
     * The finally block returns the permit even when releaseCamera throws.
     */
    private fun closeCamera() {
        try {
            this.cameraLock.acquire()
            if (this.cameraOpened) {
                releaseCamera()
            }
            this.cameraOpened = false
        } catch (e: InterruptedException) {
            throw RuntimeException(
                "Interrupted while trying to lock camera closing.",
                e
            )
        } finally {
            this.cameraLock.release()
        }
    }

    protected fun storeCameraValues(
        maxCameraResolution: Resolution,
        focalLength: Vector22,
        sensorSize: Vector22
    ) {
        // Ends the hold taken by openCameraWithLock. The values are copied field by field into
        // this fragment's own objects, so later changes to the passed objects do not reach them.
        this.cameraLock.release()
        this.maxCameraResolution.width = maxCameraResolution.width
        this.maxCameraResolution.height = maxCameraResolution.height
        this.focalLength.x = focalLength.x
        this.focalLength.y = focalLength.y
        this.sensorSize.x = sensorSize.x
        this.sensorSize.y = sensorSize.y
    }

    fun onPictureCaptured() {
        // Photo editors are refreshed only while the chooser state is enabled.
        if (!AppController.getChooserState().isEnabled()) {
            return
        }
        AppController.getChooserState().photoEditors().refresh()
    }

    /**
     * The photo and the camera's values go to the project's white page draft, which opens in the
     * white page editor.
     */
    fun onPictureSaved(file: File) {
        val controller = AppController.getChooserState()
        // Edits a copy of the state, then hands it to load, after the draft has its photo and
        // camera values.
        val state = controller.mData.state.copy()
        val draft = state.project.environment().whitePageDraft()
        draft.setPhoto(file.path)
        draft.setCameraInfo(maxCameraResolution, FloatPair(focalLength.x, focalLength.y), FloatPair(sensorSize.x, sensorSize.y))
        state.project.environment().setType(EnvironmentType.WHITEPAGE_DRAFT)
        state.operation = ProjectEditState.ProjectOperation.UPDATE_CAPTURE
        controller.load(state)
        if (!AppController.getChooserState().isEnabled()) {
            return
        }
        AppController.getChooserState().photoEditors().refresh()
    }

    protected abstract fun capturePhoto(outputFile: File)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getChooserState().registerActionDispatcher(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation arrives in degrees, or −1 when unknown; integer division by 90 gives steps 0
        // to 3, with −1 falling into step 0.
        orientationListener =
            object : OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
                private val stepDegrees = 90
                private var lastStep = -1
                private var lastRotation = -1

                private fun updateRotation(): Boolean {
                    val newRotation = DisplayUtils.getRotation(requireActivity())
                    if (newRotation != lastRotation) {
                        lastRotation = newRotation
                        return true
                    }
                    return false
                }

                override fun onOrientationChanged(orientation: Int) {
                    // Events that arrive after the fragment has left its activity are ignored.
                    if (activity != null && isAdded) {
                        // The first event only records the step and display rotation. Later, a new
                        // step triggers a rotation check, and only a changed display rotation
                        // reaches onDisplayRotationChanged; going from 80° to 95° with the display
                        // still at ROTATION_0 leaves lastStep unchanged.
                        if (lastStep == -1) {
                            lastStep = orientation / stepDegrees
                            updateRotation()
                        } else if (orientation / stepDegrees != lastStep && updateRotation()) {
                            lastStep = orientation / stepDegrees
                            onDisplayRotationChanged(DisplayUtils.getRotation(requireActivity()))
                        }
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_camera,
            container,
            false
        )
        attachContent(rootView, savedState)
        return rootView
    }

    override fun onDestroy() {
        // onPause and onResume use this listener with !!, so they must run between onCreate and
        // onDestroy.
        orientationListener = null
        super.onDestroy()
    }

    override fun onDetach() {
        AppController.getChooserState().unregisterActionDispatcher(this)
        super.onDetach()
    }

    override fun onPause() {
        // Orientation events stop before the camera closes, so no rotation change reaches a
        // released camera.
        orientationListener!!.disable()
        closeCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        orientationListener!!.enable()
        withView<CameraViewHolder> {
            // With the surface already present no listener callback will come, so the camera opens
            // directly.
            if (textureView.isAvailable) {
                openCameraWithLock(
                    this@_CameraFragmentBase,
                    textureView.width,
                    textureView.height
                )
            } else {
                textureView.setSurfaceTextureListener(surfaceTextureListener)
            }
        }
    }

    override fun dispatch(input: Action) {
        // Only the take-photo action is handled, and every capture writes the same file name.
        if (input == Action.WHITEPAGE_TAKE_PHOTO) {
            capturePhoto(
                FileUtils.getFile(
                    requireContext(),
                    "temporary_picture.jpg"
                )
            )
        }
    }

    companion object {
        private fun openCameraWithLock(
            cameraFragment: _CameraFragmentBase,
            width: Int,
            height: Int
        ) {
            try {
                // Waits up to 2500 ms; a timeout throws RuntimeException, which the
                // InterruptedException handler below does not catch.
                if (!cameraFragment.cameraLock.tryAcquire(
                        2500,
                        TimeUnit.MILLISECONDS
                    )
                ) {
                    throw RuntimeException("Time out waiting to lock camera opening.")
                }
                try {
                    cameraFragment.openCamera(width, height)
                } catch (t: Throwable) {
                    cameraFragment.cameraLock.release()
                    throw t
                }
                cameraFragment.cameraOpened = true
            } catch (e: InterruptedException) {
                // An interrupted wait is reported through the app's error handler with the
                // no-camera message, and the camera stays closed.
                val handler = AppController.appImplementation
                val report = ErrorReport.fromThrowable(e)
                val message = cameraFragment.getString(R.string.error_no_camera)
                val details = report.details
                details.message = message
                handler.handle(details)
            }
        }
    }
}
