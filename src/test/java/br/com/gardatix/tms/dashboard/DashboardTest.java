/*
 * Stores expenses in the local database through storeExpense and opens the dashboard. In a chart
 * fragment it then picks a currency in the spinner and a period through two date pickers, and
 * waits for the chart's data. Entries are compared as label-to-sum maps. Expenses in another
 * currency or outside the period add nothing, and an expense without a category counts under
 * uncategorized.
 */
package br.com.gardatix.tms.dashboard;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.modules.dashboard.DashboardActivity;

/** The dashboard charts: sums per category and per month of the stored expenses of a period and currency. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePieGetsTheSumsPerCategoryInTheCategoryColours() throws Exception {
        // The two category "1" rows sum to 25 under food. The USD row and the April row fall
        // outside the chosen currency and period.
        storeExpense(app, "BRL", 10, "1", time(2026, Calendar.MARCH, 5, 12, 0), "Almoco");
        storeExpense(app, "BRL", 15, "1", time(2026, Calendar.MARCH, 20, 12, 0), "Jantar");
        storeExpense(app, "BRL", 7, "3", time(2026, Calendar.MARCH, 10, 12, 0), "Taxi");
        storeExpense(app, "BRL", 4, "5", time(2026, Calendar.MARCH, 11, 12, 0), "Pedagio");
        storeExpense(app, "BRL", 3, null, time(2026, Calendar.MARCH, 12, 12, 0), "Sem categoria");
        storeExpense(app, "USD", 100, "1", time(2026, Calendar.MARCH, 6, 12, 0), "Outra moeda");
        storeExpense(app, "BRL", 50, "3", time(2026, Calendar.APRIL, 2, 12, 0), "Fora do periodo");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        PieChart chart = chooseCurrencyAndPeriod(dashboard, dashboard.pieFragment, "BRL");

        Map<String, Float> sums = new LinkedHashMap<>();
        sums.put(app.getString(R.string.item_food), 25f);
        sums.put(app.getString(R.string.item_taxi), 7f);
        sums.put(app.getString(R.string.item_toll), 4f);
        sums.put(app.getString(R.string.item_uncategorized), 3f);
        assertEquals(sums, valuesByLabel(chart.getData()));
        Map<String, Integer> colours = new LinkedHashMap<>();
        colours.put(app.getString(R.string.item_food), Color.parseColor("#1ABC9C"));
        colours.put(app.getString(R.string.item_taxi), Color.parseColor("#3498DB"));
        colours.put(app.getString(R.string.item_toll), Color.parseColor("#9B59B6"));
        colours.put(app.getString(R.string.item_uncategorized), Color.parseColor("#45554C"));
        // Each entry's colour is looked up by its x index and checked against its label's colour;
        // the label doubles as the failure message.
        for (Entry entry : chart.getData().getDataSet().getYVals()) {
            String label = chart.getData().getXVals().get(entry.getXIndex());
            assertEquals(label, colours.get(label), (Integer) chart.getData().getDataSet().getColor(entry.getXIndex()));
        }
        assertEquals(View.VISIBLE, chart.getVisibility());
    }

    @Test
    public void theBarsGetTheSumsPerMonthInOrderAndTheirPageStaysMarked() throws Exception {
        storeExpense(app, "BRL", 10, "1", time(2026, Calendar.JANUARY, 10, 12, 0), "Janeiro 1");
        storeExpense(app, "BRL", 5, "3", time(2026, Calendar.JANUARY, 20, 12, 0), "Janeiro 2");
        storeExpense(app, "BRL", 8, "1", time(2026, Calendar.MARCH, 3, 12, 0), "Marco");
        // February holds only a USD expense, so no February bar appears among the BRL results.
        storeExpense(app, "USD", 90, "1", time(2026, Calendar.FEBRUARY, 3, 12, 0), "Outra moeda");

        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // Switching to the second page before pausing and resuming checks that the marked
        // indicator survives the resume.
        dashboard.viewPager.setCurrentItem(1);
        BarChart chart = chooseCurrencyAndPeriod(dashboard, dashboard.evolutionFragment, "BRL");
        controller.pause().resume();
        // The agency colour is parsed from the value stored by DataHelper.
        int agency = Color.parseColor(new DataHelper(app).getCorAgencia());
        assertEquals(agency, ((ColorDrawable) dashboard.findViewById(R.id.indicator_evolution).getBackground()).getColor());
        assertEquals(Configurations.COLOR_GRAFITE, ((ColorDrawable) dashboard.findViewById(R.id.indicator_resume).getBackground()).getColor());

        Map<String, Float> sums = new LinkedHashMap<>();
        sums.put(month(Calendar.JANUARY), 15f);
        sums.put(month(Calendar.MARCH), 8f);
        assertEquals(sums, valuesByLabel(chart.getData()));
        assertEquals(new java.util.ArrayList<>(sums.keySet()), chart.getData().getXVals());
    }

    @Test
    public void aPeriodWithoutExpensesShowsTheNoDataView() throws Exception {
        // The only expense lies outside the period picked by chooseCurrencyAndPeriod, so the data
        // set is empty.
        storeExpense(app, "BRL", 10, "1", time(2026, Calendar.MAY, 10, 12, 0), "Maio");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        PieChart chart = chooseCurrencyAndPeriod(dashboard, dashboard.pieFragment, "BRL");

        assertEquals(0, chart.getData().getDataSet().getYVals().size());
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.VISIBLE, dashboard.pieFragment.getView().findViewById(R.id.layout_no_data).getVisibility());
    }

    /** Picks the currency in the fragment's spinner, then the period from 1 January to 31 March 2026. */
    private <T extends Chart<?>> T chooseCurrencyAndPeriod(DashboardActivity dashboard, Fragment fragment, String currency) throws Exception {
        // The currency list loads in the background, so the spinner is used only after its adapter
        // is set. Idling afterwards lets the selection listener run before the dates are picked.
        View view = fragment.getView();
        Spinner spinner = view.findViewById(R.id.spinner_currency);
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (currency.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        pick(dashboard, R.id.text_view_date_start, view, 2026, Calendar.JANUARY, 1);
        pick(dashboard, R.id.text_view_date_end, view, 2026, Calendar.MARCH, 31);
        T chart = view.findViewById(R.id.chart);
        // The chart receives data only after currency and both dates are set, so the wait covers
        // the reload.
        waitFor(() -> chart.getData() != null);
        return chart;
    }

    /**
     * Clicking the field shows a date picker fragment tagged "datePicker" through the platform
     * FragmentManager. Executing the pending transactions makes findFragmentByTag find it. The
     * date is then set on the dialog's DatePicker, and the looper and transactions are run again
     * so the change is applied before the next step.
     */
    private static void pick(DashboardActivity dashboard, int field, View view, int year, int month, int day) {
        view.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.getFragmentManager().executePendingTransactions();
        com.android.datetimepicker.date.DatePickerDialog picker =
                (com.android.datetimepicker.date.DatePickerDialog) dashboard.getFragmentManager().findFragmentByTag("datePicker");
        ((android.app.DatePickerDialog) picker.getDialog()).getDatePicker().updateDate(year, month, day);
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.getFragmentManager().executePendingTransactions();
    }

    /**
     * Maps each entry's x label to its value in the data set's order. Two entries sharing a label
     * would keep only the last.
     */
    private static Map<String, Float> valuesByLabel(ChartData<?> data) {
        Map<String, Float> values = new LinkedHashMap<>();
        for (Entry entry : data.getDataSet().getYVals()) values.put(data.getXVals().get(entry.getXIndex()), entry.getVal());
        return values;
    }

    /**
     * Builds a bar label as the short month name in the default locale, followed by a dash and the
     * year, the format the evolution chart's x values are compared against.
     */
    private static String month(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, month, 1);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-2026";
    }
}
