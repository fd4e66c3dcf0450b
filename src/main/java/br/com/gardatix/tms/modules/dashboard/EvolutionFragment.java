/*
 * Draws a bar chart of expenses over a chosen date range for one currency. onViewCreated asks
 * ExpenseManager for the currencies found in local expenses and fills the spinner with them.
 * Picking a currency, or a start or end date in the pickers, goes through updateData. updateData
 * stores the range and currency and, once both dates are set and the fragment is visible, requests
 * per-label totals. The callback passes them to updateChartData, which builds bars in map order,
 * while setChartVisible switches between the chart and the no-data view.
 */
package br.com.gardatix.tms.modules.dashboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.date.MonthAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EvolutionFragment extends Fragment {

    BarChart mChart;

    br.com.gardatix.tms.views.TextView textViewDateStart;
    br.com.gardatix.tms.views.TextView textViewDateEnd;

    br.com.gardatix.tms.views.TextView textViewDateMessage;

    AppCompatSpinner spinnerCurrency;

    ImageView imageViewChartIcon;

    View viewNoData;

    /**
     * A value of 0 means no date has been picked yet. While either date is 0, updateData skips
     * that label and the query, and the pickers open on today.
     */
    private long endDate = 0;
    private long startDate = 0;
    /**
     * Starts as the currency of the device's default locale, for example "BRL" for a pt_BR locale,
     * and is replaced on each updateData call.
     */
    private String currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();

    private ArrayList<String> currencies = new ArrayList<>();

    private Typeface typeface;

    /**
     * Seeds the list with the locale currency so it holds one entry before the manager callback
     * replaces it.
     */
    public EvolutionFragment() {
        currencies.add(currency);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evolution, container, false);
        ButterKnife.bind(this, view);
        // The font is loaded once per view creation and reused for both chart axes in
        // updateChartData.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "trebuchet-ms.ttf");

        textViewDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateStartPicker(startDate);
            }
        });

        textViewDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateEndPicker(endDate);
            }
        });

        // MULTIPLY blends the icon drawable's colors with graphite, tinting it.
        imageViewChartIcon.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_2, PorterDuff.Mode.MULTIPLY);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Manager.Callback callback = new Manager.Callback() {
            @Override
            public void onComplete(int result, Bundle resultData) {
                // Replaces the whole list, and the spinner adapter receives this same list, so
                // spinner positions index into what onItemSelected reads.
                currencies = (ArrayList<String>) resultData.get(Configurations.EXTRA_ITEMS);
                setCurrencySpinner(currencies);
            }
        };

        // Runs before any date is chosen, so startDate and endDate are both 0 here.
        new ExpenseManager().getLocalExpensesCurrencies(startDate, endDate, getActivity(), callback);

        mChart.setDescription("");
        mChart.setExtraOffsets(5, 10, 5, 5);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);

        // The message asks for both dates until updateData either draws data or replaces it with
        // the not-found text.
        textViewDateMessage.setText(getString(R.string.message_enter_dates));

    }

    /**
     * Each selection looks up the currency by position in the currencies field and passes it to
     * updateData with the current dates.
     */
    public void setCurrencySpinner(List<String> currencies) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, currencies);
        spinnerCurrency.setAdapter(spinnerArrayAdapter);
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                          updateData(startDate, endDate, EvolutionFragment.this.currencies.get(position));
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> parent) {

                                                      }
                                                  }
        );
    }


    /**
     * Stores all three values first so later calls reuse them; choosing a start date keeps the
     * stored end date and currency. Each label updates as soon as its date is nonzero. The query
     * runs only when both dates are nonzero and the fragment is visible, so picking just a start
     * date fills its label and leaves the chart unchanged.
     */
    public void updateData(long startDate, long endDate, String currency) {

        this.startDate = startDate;
        this.endDate = endDate;
        this.currency = currency;

        if (startDate != 0) {
            textViewDateStart.setText(FormatterUtil.formatDate(startDate));
        }
        if (endDate != 0) {
            textViewDateEnd.setText(FormatterUtil.formatDate(endDate));
        }

        if (startDate != 0 && endDate != 0 && isVisible()) {

            Manager.Callback callback = new Manager.Callback() {
                @Override
                public void onComplete(int result, Bundle resultData) {
                    // RESULT_FIRST_USER is treated as "no expenses": it shows the not-found
                    // message and the no-data view instead of the chart.
                    if (result == Activity.RESULT_FIRST_USER) {
                        textViewDateMessage.setText(getString(R.string.error_msg_expense_not_found));
                        setChartVisible(false);
                    } else {
                        // A LinkedHashMap keeps the manager's key order, which becomes the bar
                        // order along the x axis.
                        LinkedHashMap<String, Double> entries = (LinkedHashMap<String, Double>) resultData.getSerializable(Configurations.EXTRA_ITEMS);
                        EvolutionFragment.this.updateChartData(entries);
                    }
                }
            };

            new ExpenseManager().getLocalExpensesEvolution(startDate, endDate, currency, getActivity(), callback);
        }

    }

    /**
     * Null entries hide the chart and return before any axis setup. Otherwise both axes are styled
     * and the right axis is disabled. Each map entry becomes one bar labelled by its key, with an
     * x index counting from 0 in iteration order. For example, {"Jan"=10.5, "Feb"=4.0} yields bars
     * at 0 and 1 with heights 10.5 and 4.0.
     */
    private void updateChartData(HashMap<String, Double> entries) {
        if (entries == null) {
            setChartVisible(false);
            return;
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(typeface);
        xAxis.setTextColor(Configurations.COLOR_GRAFITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextSize(12f);
        xAxis.setAxisLineColor(Configurations.COLOR_GRAFITE);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextSize(12f);
        // The axis minimum follows the data instead of being pinned at 0.
        leftAxis.setStartAtZero(false);
        leftAxis.setTextColor(Configurations.COLOR_GRAFITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Configurations.COLOR_GRAFITE);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> barNames = new ArrayList<>();

        int i = 0;
        for (Map.Entry<String, Double> item : entries.entrySet()) {
            barNames.add(item.getKey());
            barEntries.add(new BarEntry(item.getValue().floatValue(), i++));
        }

        // i ends as the entry count, so an empty map shows the no-data view, though the empty data
        // set is still applied to the chart below.
        if (i > 0)
            setChartVisible(true);
        else {
            setChartVisible(false);
        }

        BarDataSet dataSet = new BarDataSet(barEntries, "");
        // Bars use the same color value the dashboard toolbar reads from DataHelper.getCorAgencia.
        dataSet.setColor(Color.parseColor(new DataHelper(getContext()).getCorAgencia()));

        BarData chartData = new BarData(barNames, dataSet);
        // Values are not drawn on the bars; tap highlighting was already turned off in
        // onViewCreated.
        chartData.setDrawValues(false);

        mChart.setData(chartData);
        mChart.animateXY(2000, 2000);

        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
    }


    /**
     * A date of 0 opens the picker on today. Both listeners copy the picked year, month and day
     * into a calendar that keeps the original time of day. The result is passed as the new start
     * date, keeping the stored end date and currency.
     */
    public void showDateStartPicker(long date) {

        if (date == 0)
            date = System.currentTimeMillis();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateData(calendar.getTimeInMillis(), EvolutionFragment.this.endDate, EvolutionFragment.this.currency);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                MonthAdapter.CalendarDay day = datePickerDialog.getSelectedDay();
                calendar.set(Calendar.YEAR, day.getYear());
                calendar.set(Calendar.MONTH, day.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
                updateData(calendar.getTimeInMillis(), EvolutionFragment.this.endDate, EvolutionFragment.this.currency);
                // Dismissing on the first day change makes a single tap in the calendar commit the
                // start date.
                datePickerDialog.dismiss();
            }
        });


        datePickerDialog.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Mirrors showDateStartPicker but replaces only the end date, keeping startDate and the
     * currency as stored.
     */
    public void showDateEndPicker(long date) {
        if (date == 0)
            date = System.currentTimeMillis();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateData(startDate, calendar.getTimeInMillis(), EvolutionFragment.this.currency);
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                MonthAdapter.CalendarDay day = datePickerDialog.getSelectedDay();
                calendar.set(Calendar.YEAR, day.getYear());
                calendar.set(Calendar.MONTH, day.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
                // As in the start picker, the first day tapped becomes the end date and closes the
                // dialog.
                updateData(startDate, calendar.getTimeInMillis(), EvolutionFragment.this.currency);
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * The chart and viewNoData are toggled together, so exactly one of them is visible after each
     * call.
     */
    public void setChartVisible(boolean isVisible) {
        if (isVisible) {
            mChart.setVisibility(View.VISIBLE);
            viewNoData.setVisibility(View.GONE);
        } else {
            mChart.setVisibility(View.GONE);
            viewNoData.setVisibility(View.VISIBLE);
        }
    }

}
