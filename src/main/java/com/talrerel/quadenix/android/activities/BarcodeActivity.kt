package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.BarCodeFragment

/** The barcode (QR code) reader: a code read opens its link. */
class BarcodeActivity : BaseActivity() {

    override fun getSupportedScreens(): MutableList<NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(NavigationEntry.BARCODES)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            addFragment(BarCodeFragment(), "BarCodeFragmentTag")
        }
    }
}
