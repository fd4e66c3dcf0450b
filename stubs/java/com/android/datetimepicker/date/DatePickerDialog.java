// Stand-in for DatePickerDialog of the com.android.datetimepicker library (not served): a
// framework DialogFragment that hands on to the framework's DatePickerDialog. A tap on a day
// fires the registered OnDateChangedListeners (getSelectedDay gives that day); the OK button
// reports the date through the OnDateSetListener.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.ArrayList;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDateChangedListener {
        void onDateChanged();
    }

    private OnDateSetListener callBack;
    private final ArrayList<OnDateChangedListener> listeners = new ArrayList<>();
    private MonthAdapter.CalendarDay selectedDay;

    /** monthOfYear is 0-based. */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.selectedDay = new MonthAdapter.CalendarDay(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void registerOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    public MonthAdapter.CalendarDay getSelectedDay() {
        return selectedDay;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (view, year, month, day) -> {
                    if (callBack != null) {
                        callBack.onDateSet(this, year, month, day);
                    }
                }, selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay());
        dialog.getDatePicker().setOnDateChangedListener((DatePicker view, int year, int month, int day) -> {
            selectedDay = new MonthAdapter.CalendarDay(year, month, day);
            for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
                listener.onDateChanged();
            }
        });
        return dialog;
    }
}
