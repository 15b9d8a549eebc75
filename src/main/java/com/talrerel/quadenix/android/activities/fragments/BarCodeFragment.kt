/*
 * Barcode scanning screen built on the Google Mobile Vision detector and camera source. On attach
 * it gets a BarcodesController from messageDisplay and initializes it once. When the view is
 * created it sets up the preview and sight overlay and then builds the detector and camera.
 * Detections go through processorHolder, whose controller is the barcodes controller. The camera
 * starts on resume, stops on pause and is released on destroy, and the controller references are
 * cleared on destroy and detach.
 */
package com.talrerel.quadenix.android.activities.fragments

import app.fragments.actions.ReleaseCameraAction
import app.fragments.actions.StartCameraAction
import app.fragments.actions.StopCameraAction
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import barcode.ProcessorHolder
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.interfaces.controllers.BarcodesController
import app.search.ui.BaseView
import com.talrerel.quadenix.android.util.camera.CameraSourcePreview
import com.talrerel.quadenix.android.util.views.TalrerelAnimatedView
import app.deeplink.getFragmentString
import ui.widgets.ResourceAwareViewHolder

class BarCodeFragment : BaseFragment<ResourceAwareViewHolder>() {

    var barcodesController: BarcodesController? = null
    private val processorHolder = ProcessorHolder()
    var cameraSource: CameraSource? = null

    override fun createViewHolder(root: View): ResourceAwareViewHolder = BarCodeViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both messageDisplay and the adapter type are required: a null messageDisplay throws
        // NullPointerException and another adapter type throws ClassCastException.
        barcodesController = messageDisplay!!.createAdapter(BaseView.NavigationEntry.BARCODES) as BarcodesController
        // init runs only when the controller reports it is not yet initialized, so reattaching
        // does not initialize it twice.
        if ( ! barcodesController!!.isInitialized) {
            barcodesController!!.init()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_barcode)
        withView<BarCodeViewHolder> {
            preview.setBackgroundColor(Color.TRANSPARENT)
            sightView.painter =
                TalrerelAnimatedView.CornerPainter(
                    resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_size),
                    resources.getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness)
                )
            // Runs on every view creation, so a recreated view gets a fresh detector and camera
            // source.
            configureCamera(this@BarCodeFragment)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The holder's controller link is cut before the camera is released.
        processorHolder.controller = null
        // The camera is stopped in onPause, restarted in onResume, and the current one released here.
        withView(ReleaseCameraAction)
    }

    override fun onDetach() {
        super.onDetach()
        // The controller is dropped on detach, and onAttach fetches it again the next time the
        // fragment is attached.
        barcodesController = null
    }

    override fun onPause() {
        super.onPause()
        withView(StopCameraAction)
    }

    override fun onResume() {
        super.onResume()
        // A new StartCameraAction wrapping this fragment is built on each resume, while the stop
        // and release actions are shared objects.
        withView(StartCameraAction(this))
    }

    class BarCodeViewHolder(root: View) : ResourceAwareViewHolder(root) {
        /**
         * Both views are looked up on first access and then cached for the life of this holder.
         */
        val preview: CameraSourcePreview by lazy { findView(R.id.fragment_barcode_preview) as CameraSourcePreview }
        val sightView: TalrerelAnimatedView by lazy { findView(R.id.fragment_barcode_search_sight) as TalrerelAnimatedView }
    }

    companion object {

        private fun configureCamera(fragment: BarCodeFragment) {
            val context = fragment.requireContext().applicationContext
            // The controller is set on the holder first; the holder then acts as the
            // MultiProcessor factory, which the library calls to create a tracker for each newly
            // detected barcode.
            fragment.processorHolder.controller = fragment.barcodesController
            val barcodeDetector = BarcodeDetector.Builder(context).build().also { detector ->
                MultiProcessor.Builder<Barcode>(fragment.processorHolder).build().also {
                    detector.setProcessor(it)
                }
            }
            // A detector that is not operational only brings up a short generic error toast; the
            // camera source is still built.
            if ( ! barcodeDetector.isOperational) {
                Toast.makeText(fragment.activity, fragment.getFragmentString(R.string.error_generic), Toast.LENGTH_SHORT).show()
            }
            // Any camera source from an earlier view creation is released before being replaced,
            // so it is not left holding the camera.
            fragment.cameraSource?.release()
            // Uses the back-facing camera with autofocus on, and feeds frames to the barcode
            // detector built above.
            fragment.cameraSource = CameraSource.Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build()
        }

    }
}
