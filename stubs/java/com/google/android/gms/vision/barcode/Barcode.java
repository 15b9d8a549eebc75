// Stand-in for Google Play services vision (com.google.android.gms.vision.barcode): one barcode
// read by the detector.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int QR_CODE = 256;

    public static final int TEXT = 7;
    public static final int URL = 8;

    public int format;
    public int valueFormat;
    public String rawValue;
    public String displayValue;

    public Barcode() {
    }

    /** A barcode holding the text as both its raw and its displayed value. */
    public Barcode(int format, String value) {
        this.format = format;
        this.valueFormat = TEXT;
        this.rawValue = value;
        this.displayValue = value;
    }
}
