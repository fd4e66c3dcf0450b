// Stand-in for MPAndroidChart's Chart (library not served): the view base of PieChart and
// BarChart. It holds the data, the legend, the description and the extra offsets, and draws the
// chart inside the padded content area (or a "no data" line when there is nothing to draw).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    /**
     * The legend is only kept for its settings and is never drawn here, while the library draws it
     * by default.
     */
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "Description";
    private final float[] extraOffsets = new float[4];
    /**
     * highlightPerTap and touchEnabled are only stored, since this stub handles no touches. In the
     * library, a tap with them on highlights the touched entry.
     */
    private boolean highlightPerTap = true;
    private boolean touchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Offsets in dp added around the content area: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The text drawn for an entry's value: the data's formatter, or the plain number. */
    protected String formatValue(float value, Entry entry) {
        ValueFormatter formatter = data.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, entry, 0, viewPortHandler) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft() + dp(extraOffsets[0]), getPaddingTop() + dp(extraOffsets[1]),
                getWidth() - getPaddingRight() - dp(extraOffsets[2]), getHeight() - getPaddingBottom() - dp(extraOffsets[3]));
        textPaint.setTypeface(null);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(12f));
        if (data == null || data.getDataSet() == null || data.getDataSet().getYVals().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawChart(canvas, content);
        if (description != null && description.length() > 0) {
            textPaint.setTypeface(null);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(dp(9f));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right, content.bottom, textPaint);
        }
    }

    protected abstract void drawChart(Canvas canvas, RectF content);
}
