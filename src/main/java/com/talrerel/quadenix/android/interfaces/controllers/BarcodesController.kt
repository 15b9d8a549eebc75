package com.talrerel.quadenix.android.interfaces.controllers

import com.google.android.gms.vision.barcode.Barcode

/**
 * The controller of the barcode screen: initialised once, it receives each barcode the camera
 * reads.
 */
interface BarcodesController {
    val isInitialized: Boolean

    fun init()

    fun onBarcodeDetected(barcode: Barcode)
}
