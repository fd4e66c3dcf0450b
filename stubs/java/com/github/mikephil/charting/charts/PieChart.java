// Stand-in for MPAndroidChart's PieChart (library not served): draws one slice per entry, sized
// by its share of the total and coloured from the data set, with the hole and the translucent
// ring around it, and each slice's value (through the formatter) and x label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * Only stored, so the pie never turns here. In the library, when this is on, a drag rotates
     * the pie.
     */
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        float total = 0f;
        for (Entry e : set.getYVals()) {
            total += Math.abs(e.getVal());
        }
        if (total == 0f) {
            return;
        }
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < set.getYVals().size(); i++) {
            float sweep = Math.abs(set.getYVals().get(i).getVal()) / total * 360f;
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, true, paint);
            angle += sweep;
        }

        paint.setColor(transparentCircleColor);
        paint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        // The hole is always white here, while the library lets its colour be set. setColor also
        // resets the alpha that the translucent ring used.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);

        textPaint.setTypeface(set.getValueTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textRadius = radius * (1f + holeRadius / 100f) / 2f;
        angle = 270f;
        for (Entry e : set.getYVals()) {
            float sweep = Math.abs(e.getVal()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            float value = usePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(dp(data.getValueTextSize()));
            if (data.isDrawValuesEnabled()) {
                canvas.drawText(formatValue(value, e), x, y, textPaint);
            }
            if (data.getXVals() != null && e.getXIndex() < data.getXVals().size()) {
                canvas.drawText(data.getXVals().get(e.getXIndex()), x, y + textPaint.getTextSize() * 1.2f, textPaint);
            }
            angle += sweep;
        }
    }
}
