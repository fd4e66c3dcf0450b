/*
 * Spinner subclass usable from code or XML; each of its three constructors forwards to the
 * AppCompat spinner and then calls setCustomTypeface.
 */
package br.com.gardatix.tms.views;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatSpinner extends androidx.appcompat.widget.AppCompatSpinner {

    public AppCompatSpinner(Context context) {
        super(context);
        setCustomTypeface(context);
    }

    public AppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeface(context);
    }

    public AppCompatSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeface(context);
    }

    /**
     * The body is empty, so instances behave as the base spinner.
     */
    private void setCustomTypeface(Context context) {
    }
}
