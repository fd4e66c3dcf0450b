// Stand-in for MPAndroidChart's ViewPortHandler (library not served): the chart's content
// area, handed to the value formatter.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
