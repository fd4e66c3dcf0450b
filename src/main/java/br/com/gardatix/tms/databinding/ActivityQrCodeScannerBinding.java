/*
 * Holds the camera PreviewView of activity_qr_code_scanner, set once by
 * ActivityQrCodeScannerBindingImpl through the constructor; the root layout has no field here.
 */
package br.com.gardatix.tms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the data-bound layout activity_qr_code_scanner (the login QR code scanner).
 */
public abstract class ActivityQrCodeScannerBinding extends ViewDataBinding {
    @NonNull public final PreviewView previewView;

    protected ActivityQrCodeScannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            PreviewView previewView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.previewView = previewView;
    }
}
