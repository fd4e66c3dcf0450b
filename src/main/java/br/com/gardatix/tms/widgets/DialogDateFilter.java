/*
 * Drives a date-range filter panel that already sits in the activity layout under R.id.parent and
 * R.id.layout_external; it is not a separate window. Tapping either text field opens a
 * DatePickerDialog that starts on the stored start or end time. A chosen day is cut to local
 * midnight and passed back through setStartDate or setEndDate, which store the millis and write
 * the formatted text into the field. Callers chain the setters, add up to three buttons, then call
 * show(true). Each button hides the panel and the keyboard before its callback runs, and the
 * callback reads the range through getStartDate and getEndDate.
 */
package br.com.gardatix.tms.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.utils.AnimatorUtil;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.FormatterUtil;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.date.MonthAdapter;

import java.util.Calendar;

/**
 * Holds only references to views found in the activity, so every instance built on the same
 * activity drives the same views; the parent's tag decides which instance may hide them.
 */
public class DialogDateFilter {
    private Activity mActivity;

    private RelativeLayout parent;
    private LinearLayout linearLayout;
    private TextView title;
    private TextView message;
    private TextView positive;
    private TextView negative;
    private TextView neutral;
    private EditText editTextStart;
    private EditText editTextEnd;

    /**
     * Holds the requested state, which flips at once in show even while a fade is still running.
     */
    private boolean isShowing;
    /**
     * Both dates are epoch millis and stay 0 until set, so a picker opened first starts on the day
     * that holds the epoch in the device's time zone.
     */
    private long startDate;
    private long endDate;

    public DialogDateFilter(Activity activity) {
        this.mActivity = activity;

        // Lookups run only here, so the activity layout must already hold every id; if R.id.parent
        // is missing the next line fails on a null.
        this.parent = activity.findViewById(R.id.parent);
        this.linearLayout = this.parent.findViewById(R.id.layout_external);
        this.title = this.linearLayout.findViewById(R.id.text_view_title);
        this.message = this.linearLayout.findViewById(R.id.text_view_message);
        this.positive = this.linearLayout.findViewById(R.id.text_view_positive);
        this.negative = this.linearLayout.findViewById(R.id.text_view_negative);
        this.neutral = this.linearLayout.findViewById(R.id.text_view_neutral);
        this.editTextStart = this.linearLayout.findViewById(R.id.edit_text_start);
        this.editTextEnd = this.linearLayout.findViewById(R.id.edit_text_end);

        editTextStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Calendar for each tap, seeded with startDate, gives the picker its opening
                // year, month and day and is shared by both listeners below.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                final DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // The month comes back in the same zero-based form that
                        // calendar.get(Calendar.MONTH) handed in, so it goes straight in; zeroing
                        // the time fields stores local midnight, so picking 5 March gives month 2
                        // at 00:00:00.000.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        setStartDate(calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Each change of selected day is applied the same way and then dismisses the
                // picker, so one tap on a day both sets the date and closes the picker.
                datePicker.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
                    @Override
                    public void onDateChanged() {
                        final MonthAdapter.CalendarDay selectedDay = datePicker.getSelectedDay();
                        calendar.set(Calendar.YEAR, selectedDay.getYear());
                        calendar.set(Calendar.MONTH, selectedDay.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, selectedDay.getDay());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        setStartDate(calendar.getTimeInMillis());
                        datePicker.dismiss();
                    }
                });
                // The tag names the fragment in the activity's fragment manager; the end field
                // uses a different tag.
                datePicker.show(mActivity.getFragmentManager(), "startDatePicker");
            }
        });

        editTextEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the start field, but it reads and writes endDate; the two dates are
                // set separately, so the end can fall before the start.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(endDate);
                final DatePickerDialog datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        setEndDate(calendar.getTimeInMillis());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.registerOnDateChangedListener(new DatePickerDialog.OnDateChangedListener() {
                    @Override
                    public void onDateChanged() {
                        final MonthAdapter.CalendarDay selectedDay = datePicker.getSelectedDay();
                        calendar.set(Calendar.YEAR, selectedDay.getYear());
                        calendar.set(Calendar.MONTH, selectedDay.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, selectedDay.getDay());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        setEndDate(calendar.getTimeInMillis());
                        datePicker.dismiss();
                    }
                });
                datePicker.show(mActivity.getFragmentManager(), "endDatePicker");
            }
        });

        // The buttons stay hidden until setPositive, setNegative or setNeutral gives them text and
        // a listener.
        this.positive.setVisibility(View.GONE);
        this.neutral.setVisibility(View.GONE);
        this.negative.setVisibility(View.GONE);

        this.isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * A call with the current state returns early, so a second show(true) neither restarts the
     * fade nor retags the parent.
     */
    public void show(boolean show) {
        if (isShowing == show) {
            return;
        }

        isShowing = show;

        if (show) {
            // The parent becomes visible at once so the 300 ms fade-in can be seen. The tag marks
            // this dialog as the last one shown on the parent.
            AnimatorUtil.animateAlpha(linearLayout, 0f, 1f, 300);
            parent.setTag(this);
            parent.setVisibility(View.VISIBLE);
        } else {
            AnimatorUtil.animateAlpha(linearLayout, 1f, 0f, 300);
            // The 300 ms delay matches the fade-out, so the parent is hidden only after the fade
            // finishes, and not if this or another dialog was shown on the parent meanwhile.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing && parent.getTag() == DialogDateFilter.this) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }
    }

    public DialogDateFilter setTitle(String title) {
        this.title.setText(title);
        return this;
    }

    public DialogDateFilter setMessage(String message) {
        this.message.setText(message);
        return this;
    }

    /**
     * The pickers call this too; the text is rebuilt from the millis on every call, so the field
     * and the stored value stay in step.
     */
    public DialogDateFilter setStartDate(long date) {
        this.startDate = date;
        editTextStart.setText(FormatterUtil.formatDate(date));
        return this;
    }

    public DialogDateFilter setEndDate(long date) {
        this.endDate = date;
        editTextEnd.setText(FormatterUtil.formatDate(date));
        return this;
    }

    /**
     * A second call replaces the text and the listener. On click the panel is hidden before the
     * callback runs, so the callback sees isShowing false and may call show(true) again, which
     * resets the flag and the tag and so stops the pending hide.
     */
    public DialogDateFilter setPositive(String text, final Callback callback) {
        this.positive.setText(text);
        this.positive.setVisibility(View.VISIBLE);
        this.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(false);
                DeviceUtil.hideSoftKeyboard(mActivity);
                if (callback != null) {
                    callback.onClick(DialogDateFilter.this);
                }
            }
        });
        return this;
    }

    /**
     * Same flow as setPositive, on the negative button; with a null callback a click only closes
     * the panel and the keyboard.
     */
    public DialogDateFilter setNegative(String text, final Callback callback) {
        this.negative.setText(text);
        this.negative.setVisibility(View.VISIBLE);
        this.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(false);
                DeviceUtil.hideSoftKeyboard(mActivity);
                if (callback != null) {
                    callback.onClick(DialogDateFilter.this);
                }
            }
        });
        return this;
    }

    /**
     * Same flow as setPositive, on the neutral button.
     */
    public DialogDateFilter setNeutral(String text, final Callback callback) {
        this.neutral.setText(text);
        this.neutral.setVisibility(View.VISIBLE);
        this.neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(false);
                DeviceUtil.hideSoftKeyboard(mActivity);
                if (callback != null) {
                    callback.onClick(DialogDateFilter.this);
                }
            }
        });
        return this;
    }

    /**
     * Returns the value last passed to setStartDate, which is local midnight when it came from the
     * picker, or 0 if nothing set it.
     */
    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    /**
     * Receives the dialog itself, so one handler can read both dates whichever button fired.
     */
    public interface Callback {
        void onClick(DialogDateFilter dialog);
    }
}
