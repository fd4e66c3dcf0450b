/*
 * Shows a pie chart of expenses grouped by category for a chosen date range and currency.
 * onCreateView binds the views and wires the two date labels to pickers, and onViewCreated asks
 * ExpenseManager for the currencies and sets up the chart. Picking a date or a currency funnels
 * into updateData, which stores the range and currency in fields that all handlers share. Once
 * both dates are set, it fetches the categorized totals and hands them to updateChartData.
 * setChartVisible swaps between the chart and the no-data layout.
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
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.views.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.date.MonthAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PieFragment extends Fragment {

    @Bind(R.id.chart) PieChart mChart;

    @Bind(R.id.text_view_date_start) TextView textViewDateStart;
    @Bind(R.id.text_view_date_end) TextView textViewDateEnd;
    @Bind(R.id.text_view_message) TextView textViewDateMessage;
    @Bind(R.id.spinner_currency) AppCompatSpinner spinnerCurrency;
    @Bind(R.id.image_chart_icon) ImageView imageViewChartIcon;
    @Bind(R.id.layout_no_data) View viewNoData;

    private Typeface typeface;

    /**
     * A date of 0 means not chosen yet: updateData skips the label and the query for it, and the
     * pickers open on today instead.
     */
    private long endDate = 0;
    private long startDate = 0;
    /**
     * Starts as the default locale's currency code, so the first fetch has a currency before the
     * user picks one.
     */
    private String currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    private ArrayList<String> currencies = new ArrayList<>();

    /**
     * Seeds the list with the default currency so it holds an entry until the manager's reply
     * replaces it in onViewCreated.
     */
    public PieFragment() {
        currencies.add(currency);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pie, container, false);
        // Binding must come first, because the listeners and the tint below dereference the bound
        // fields, which are null until then.
        ButterKnife.bind(this, v);

        // Loaded once here and applied to the slice value labels in updateChartData.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "trebuchet-ms.ttf");

        textViewDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateStartPicker(startDate);
            }
        });

        textViewDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateEndPicker(endDate);
            }
        });

        // MULTIPLY blends the icon's pixels with the configured color, tinting it while keeping
        // its shape.
        imageViewChartIcon.getDrawable().setColorFilter(
                Configurations.COLOR_GRAFITE_2, PorterDuff.Mode.MULTIPLY);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs with the current dates, which are 0 on first creation. The reply replaces
        // currencies and builds the spinner, so the spinner gets its adapter only in this
        // callback.
        new ExpenseManager().getLocalExpensesCurrencies(startDate, endDate, getActivity(), new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle resultData) {
                currencies = (ArrayList<String>)resultData.get(Configurations.EXTRA_ITEMS);
                setCurrencySpinner(currencies);
            }});

        mChart.setUsePercentValues(false);
        mChart.setDescription("");
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // The transparent circle is drawn at 48, just outside the hole at 45, leaving a thin
        // translucent ring of 3 between the hole and the slices.
        mChart.setHoleRadius(45f);
        mChart.setTransparentCircleRadius(48f);

        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(false);

        textViewDateMessage.setText(getString(R.string.message_enter_dates));
    }

    /**
     * Replaces the spinner's adapter with the given codes and routes each selection into
     * updateData with the current dates.
     */
    public void setCurrencySpinner(List<String> currencies) {

        // Create a new ArrayAdapter for the Spinner
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.support_simple_spinner_dropdown_item, currencies);
        // Assign the adapter to the spinner
        spinnerCurrency.setAdapter(adapter);

        // The listener looks up positions in the field currencies, not in the parameter. The
        // callback in onViewCreated assigns the field before calling this method, so both lists
        // match the adapter's order.
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateData(startDate, endDate, PieFragment.this.currencies.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Central update path for the pickers and the spinner. It stores all three values first, so
     * later picker callbacks read the latest range and currency, and then it refreshes the labels
     * and, when possible, the chart.
     */
    public void updateData(long startDate, long endDate, String currency) {

        this.startDate = startDate;
        this.endDate = endDate;
        this.currency = currency;

        if(startDate != 0) {
            textViewDateStart.setText(FormatterUtil.formatDate(startDate));
        }

        if(endDate != 0) {
            textViewDateEnd.setText(FormatterUtil.formatDate(endDate));
        }

        // Queries only when both ends of the range are set and the fragment is on screen. For
        // example, after picking only a start date the label updates, but no fetch happens until
        // an end date is chosen.
        if(startDate!= 0 && endDate != 0 && isVisible()) {

            new ExpenseManager().getLocalExpensesValuesCategorized(startDate, endDate, currency, getContext(), new Manager.Callback() {
                @Override
                public void onComplete(int resultCode, Bundle resultData) {
                    // RESULT_FIRST_USER is treated as no expenses for the range: the message
                    // changes and the no-data layout replaces the chart.
                    if(resultCode == Activity.RESULT_FIRST_USER) {
                        textViewDateMessage.setText(getString(R.string.error_msg_expense_not_found));
                        setChartVisible(false);
                        return;
                    }

                    // Totals per category name and their colors come back as serializable extras.
                    // Either may be null, and updateChartData handles both cases.
                    HashMap<String, Double> expenses = (HashMap<String, Double>) (resultData.getSerializable(Configurations.EXTRA_ITEMS));
                    ArrayList<Integer> colors = (ArrayList<Integer>) (resultData.getSerializable(Configurations.EXTRA_ITEMS_COLORS));

                    updateChartData(expenses, colors);
                }});
        }
    }

    /**
     * Turns the category totals into one slice per map entry, labeled with the category name and
     * formatted as currency, then replaces the chart's data.
     */
    private void updateChartData(HashMap<String, Double> expenses, ArrayList<Integer> colors) {

        // A null map hides the chart without touching its current data.
        if(expenses == null) {
            setChartVisible(false);
            return;
        }

        ArrayList<Entry> sliceEntries;
        final ArrayList<String> sliceNames;

        int index = 0;
        sliceNames = new ArrayList<String>();
        sliceEntries = new ArrayList<Entry>();

        Entry entry;
        // index is the x position shared by sliceEntries and sliceNames, keeping value and label
        // paired. The manager's map keeps the order in which the categories first appear, the
        // order of colors, so each slice gets its category's color.
        for (Map.Entry<String, Double> currentEntry : expenses.entrySet()) {

            entry = new Entry(currentEntry.getValue().floatValue(), index);
            sliceEntries.add(entry);

            sliceNames.add(currentEntry.getKey());
            index++;
        }

        // index ends as the number of slices. An empty map hides the chart, but the empty data set
        // below is still assigned.
        if(index > 0) {
            setChartVisible(true);
        } else {
            setChartVisible(false);
        }


        PieDataSet dataSet = new PieDataSet(sliceEntries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setValueTypeface(typeface);

        // When the manager sends no colors, five fixed colors are used instead.
        if(colors == null) {
            colors = new ArrayList<Integer>();
            colors.add(Color.parseColor("#BF5FE4"));
            colors.add(Color.parseColor("#9C79A9"));
            colors.add(Color.parseColor("#6040A1"));
            colors.add(Color.parseColor("#D2A3E4"));
            colors.add(Color.parseColor("#542A65"));
        }
        dataSet.setColors(colors);

        PieData data = new PieData(sliceNames, dataSet);
        // Slice values are the raw totals, not percentages, because usePercentValues is false, so
        // each label shows the amount as currency text.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return FormatterUtil.formatCurrency(value);
            }
        });
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        mChart.setData(data);
        mChart.invalidate();

        mChart.getLegend().setEnabled(false);
    }

    public void showDateStartPicker(long date) {

        if(date == 0) {
            date = System.currentTimeMillis();
        }

        // The calendar keeps the time of day from date, and the callbacks overwrite only year,
        // month and day. So picking a day when date was 0 yields that day at the current clock
        // time.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateData(calendar.getTimeInMillis(), endDate, currency);
            }
        },
        calendar.get(Calendar.YEAR), // year
        calendar.get(Calendar.MONTH), // month
        calendar.get(Calendar.DAY_OF_MONTH) // day
        );

        // Fires when a day is tapped, so the choice applies at once and the dialog closes without
        // waiting for confirmation. onDateSet covers the confirm path and performs the same
        // update.
        datePicker.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                MonthAdapter.CalendarDay day = datePicker.getSelectedDay();
                calendar.set(Calendar.YEAR, day.getYear());
                calendar.set(Calendar.MONTH, day.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
                updateData(calendar.getTimeInMillis(), endDate, currency);
                datePicker.dismiss();
            }
        });

        datePicker.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Mirrors showDateStartPicker but writes the end date, keeping the current start date and
     * currency.
     */
    public void showDateEndPicker(long date) {

        if(date == 0) {
            date = System.currentTimeMillis();
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateData(startDate, calendar.getTimeInMillis(), currency);
                    }
                },
                calendar.get(Calendar.YEAR), // year
                calendar.get(Calendar.MONTH), // month
                calendar.get(Calendar.DAY_OF_MONTH) // day
        );

        datePicker.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                MonthAdapter.CalendarDay day = datePicker.getSelectedDay();
                calendar.set(Calendar.YEAR, day.getYear());
                calendar.set(Calendar.MONTH, day.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, day.getDay());
                updateData(startDate, calendar.getTimeInMillis(), currency);
                datePicker.dismiss();
            }
        }) ;

        datePicker.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * The chart and the no-data layout are always opposite: one is VISIBLE and the other GONE, so
     * they never take space together.
     */
    public void setChartVisible(boolean visible) {
        if(visible) {
            mChart.setVisibility(View.VISIBLE);
            viewNoData.setVisibility(View.GONE);
        }else {
            mChart.setVisibility(View.GONE);
            viewNoData.setVisibility(View.VISIBLE);
        }
    }
}
