/*
 * Text label that applies the trebuchet-ms-bold.ttf asset font right after each superclass
 * constructor, for both code and XML creation.
 */
package br.com.gardatix.tms.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextViewBold extends android.widget.TextView {

    public TextViewBold(Context context) {
        super(context);
        setCustomTypeface(context);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeface(context);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeface(context);
    }

    /**
     * Called after super, so this font replaces the typeface chosen from XML attributes.
     */
    private void setCustomTypeface(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "trebuchet-ms-bold.ttf"));
    }
}
