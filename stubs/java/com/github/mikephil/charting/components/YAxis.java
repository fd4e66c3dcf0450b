// Stand-in for MPAndroidChart's YAxis (library not served): the value scale, its number of labels
// and whether it starts at zero or at the smallest value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private int labelCount = 6;
    private boolean startAtZero = true;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }
}
