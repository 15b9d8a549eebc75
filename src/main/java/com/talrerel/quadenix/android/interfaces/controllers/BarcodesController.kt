package com.talrerel.quadenix.android.interfaces.controllers

import app.search.ui.ConfigurationView
import com.google.android.gms.vision.barcode.Barcode

/**
 * The controller of the barcode screen (the link opening screen): initialised once, it opens the
 * link of each barcode the camera reads.
 */
interface BarcodesController : ConfigurationView {
    val isInitialized: Boolean
        get() = isReady2

    fun onBarcodeDetected(barcode: Barcode) = openLink(barcode.rawValue)
}
