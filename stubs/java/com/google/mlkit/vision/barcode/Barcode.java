// Stand-in for ML Kit's Barcode (com.google.mlkit), which needs Google Play services and native code.
package com.google.mlkit.vision.barcode;

/** Stand-in for ML Kit's Barcode: the value that BarcodeScanner read and its type. */
public class Barcode {
    public static final int FORMAT_QR_CODE = 256;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String rawValue;
    private final int valueType;

    Barcode(String rawValue, int valueType) {
        this.rawValue = rawValue;
        this.valueType = valueType;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getValueType() {
        return valueType;
    }
}
