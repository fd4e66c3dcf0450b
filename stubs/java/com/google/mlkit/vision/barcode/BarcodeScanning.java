// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit), which needs Google Play services and native code.
package com.google.mlkit.vision.barcode;

/** Stand-in for ML Kit's BarcodeScanning: gives a scanner that hands frames on to ZXing. */
public class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return new BarcodeScanner(new int[0]);
    }

    /** A scanner that reads only the formats the options ask for. */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options.formats);
    }
}
