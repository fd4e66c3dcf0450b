/*
 * Holds the camera PreviewView of activity_qrcode_nf, which ActivityQrcodeNfBindingImpl passes in
 * once through the constructor.
 */
package br.com.gardatix.tms.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the data-bound layout activity_qrcode_nf (the NFC-e QR code scanner).
 */
public abstract class ActivityQrcodeNfBinding extends ViewDataBinding {
    @NonNull public final PreviewView previewView;

    protected ActivityQrcodeNfBinding(Object _bindingComponent, View _root, int _localFieldCount,
            PreviewView previewView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.previewView = previewView;
    }
}
