/*
 * Auto-complete text field that sets its typeface from the trebuchet-ms.ttf asset in every
 * constructor, covering creation from code and from XML inflation.
 */
package br.com.gardatix.tms.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class AutoCompleteTextView extends android.widget.AutoCompleteTextView {

    public AutoCompleteTextView(Context context) {
        super(context);
        setCustomTypeface(context);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTypeface(context);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomTypeface(context);
    }

    /**
     * Called after super, so it overrides any typeface applied from XML style attributes.
     */
    private void setCustomTypeface(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "trebuchet-ms.ttf"));
    }
}
