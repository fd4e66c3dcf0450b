/*
 * Text label that applies the baufra.otf asset as its typeface in each constructor, after the
 * superclass has read any XML attributes.
 */
package br.com.gardatix.tms.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewBaufra extends android.widget.TextView {

    public TextViewBaufra(Context context) {
        super(context);
        setCustomTypeface(context);
    }

    public TextViewBaufra(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeface(context);
    }

    public TextViewBaufra(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeface(context);
    }

    /**
     * createFromAsset reads the file from the app's assets folder, so the name must match the
     * bundled file exactly.
     */
    private void setCustomTypeface(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "baufra.otf"));
    }
}
