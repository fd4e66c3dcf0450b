// Stand-in for MPAndroidChart's BarChart (library not served): draws one bar per entry, scaled
// between the left axis' bounds, with the x labels, the left axis labels and grid lines, and
// grows the bars in when animated.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is only returned for its settings and is never drawn here, although the
     * library draws it by default.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * dragEnabled and scaleEnabled are only stored, since this stub handles no touches. In the
     * library, a bar chart with them on pans on a drag and zooms on a pinch.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    private float phase = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** Grows the bars from nothing to their values over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // Only the bar heights grow here, through phase. The library's animateXY also reveals the
        // bars along x over durationMillisX.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void setText(com.github.mikephil.charting.components.ComponentBase component) {
        textPaint.setTypeface(component.getTypeface());
        textPaint.setColor(component.getTextColor());
        textPaint.setTextSize(dp(component.getTextSize()));
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getYVals();
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (BarEntry e : entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        float range = max - min == 0f ? Math.max(Math.abs(max), 1f) : max - min;
        float axisMin = axisLeft.isStartAtZero() ? Math.min(0f, min) : min - range * 0.1f;
        float axisMax = max + range * 0.1f;

        RectF plot = new RectF(content);
        if (axisLeft.isEnabled()) {
            setText(axisLeft);
            plot.left += textPaint.measureText(String.valueOf((long) axisMax)) + dp(8f);
        }
        if (xAxis.isEnabled()) {
            setText(xAxis);
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                plot.top += textPaint.getTextSize() * 1.5f;
            } else {
                plot.bottom -= textPaint.getTextSize() * 1.5f;
            }
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }

        if (axisLeft.isEnabled()) {
            setText(axisLeft);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.LTGRAY);
            int count = axisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = axisMin + (axisMax - axisMin) * i / (count - 1);
                float y = plot.bottom - plot.height() * i / (count - 1);
                canvas.drawText(String.valueOf(Math.round(value)), plot.left - dp(4f), y, textPaint);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(plot.left, y, plot.right, y, paint);
                }
            }
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }

        float slot = plot.width() / entries.size();
        setText(xAxis);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float centre = plot.left + slot * (e.getXIndex() + 0.5f);
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(centre, plot.top, centre, plot.bottom, paint);
            }
            float top = plot.bottom - (e.getVal() - axisMin) / (axisMax - axisMin) * plot.height() * phase;
            paint.setColor(set.getColor(i));
            canvas.drawRect(centre - slot * 0.4f, top, centre + slot * 0.4f, plot.bottom, paint);
            if (data.isDrawValuesEnabled()) {
                textPaint.setColor(data.getValueTextColor());
                canvas.drawText(formatValue(e.getVal(), e), centre, top - dp(2f), textPaint);
                setText(xAxis);
            }
            if (xAxis.isEnabled() && data.getXVals() != null && e.getXIndex() < data.getXVals().size()) {
                float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? plot.top - dp(4f) : plot.bottom + textPaint.getTextSize() * 1.2f;
                canvas.drawText(data.getXVals().get(e.getXIndex()), centre, y, textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
    }
}
