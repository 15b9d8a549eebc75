// Stand-in for Google Play services vision (com.google.android.gms.vision.barcode): reads barcodes
// from camera frames. There is no camera image: it reports the barcodes a test shows the camera
// (CameraSource.showToCamera), keeping those of the formats it was built for.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

public final class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    /** Reads only barcodes of the formats it was built for. */
    @Override
    protected boolean accepts(Barcode barcode) {
        return formats == Barcode.ALL_FORMATS || (formats & barcode.format) != 0;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
