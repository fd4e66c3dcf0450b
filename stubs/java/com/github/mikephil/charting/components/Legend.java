// Stand-in for MPAndroidChart's Legend (library not served): the series labels under a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
