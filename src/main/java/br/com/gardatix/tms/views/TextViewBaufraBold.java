/*
 * Text label using the baufra-bold.otf asset font, set from every constructor so instances made in
 * code or inflated from layouts look the same.
 */
package br.com.gardatix.tms.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewBaufraBold extends android.widget.TextView {

    public TextViewBaufraBold(Context context) {
        super(context);
        setCustomTypeface(context);
    }

    public TextViewBaufraBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeface(context);
    }

    public TextViewBaufraBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeface(context);
    }

    /**
     * Set after super, so it takes precedence over typeface settings from XML attributes.
     */
    private void setCustomTypeface(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "baufra-bold.otf"));
    }
}
