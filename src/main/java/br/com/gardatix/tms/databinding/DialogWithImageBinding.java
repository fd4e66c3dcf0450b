/*
 * Declares the iv_image field and the static entry points for dialog_with_image: both inflate
 * overloads go through DataBindingUtil.inflate with this layout id, and bind wraps a view that is
 * already inflated, so callers never name the concrete class.
 */
package br.com.gardatix.tms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.gardatix.tms.R;

/**
 * Binding of layout dialog_with_image: a receipt image in a dialog. DialogWithImageBindingImpl
 * places iv_image.
 */
public abstract class DialogWithImageBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivImage;

    protected DialogWithImageBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivImage = ivImage;
    }

    @NonNull
    public static DialogWithImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot only has an effect when root is non-null.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_with_image, root, attachToRoot);
    }

    @NonNull
    public static DialogWithImageBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the view stands alone until the caller places it, for
        // example in a dialog.
        return inflate(inflater, null, false);
    }

    public static DialogWithImageBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
