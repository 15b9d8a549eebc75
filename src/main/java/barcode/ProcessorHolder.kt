package barcode

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode
import com.talrerel.quadenix.android.interfaces.controllers.BarcodesController

/**
 * Gives each barcode the detector finds a tracker that hands it to the controller once, when it
 * is first seen. With no controller (after the fragment is destroyed) detections go nowhere.
 */
class ProcessorHolder : MultiProcessor.Factory<Barcode> {
    var controller: BarcodesController? = null

    override fun create(item: Barcode): Tracker<Barcode> = object : Tracker<Barcode>() {
        override fun onNewItem(id: Int, item: Barcode) {
            controller?.onBarcodeDetected(item)
        }
    }
}
