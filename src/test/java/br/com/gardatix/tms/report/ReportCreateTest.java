/*
 * Builds a report through ReportActivity. The name field and the two date pickers are filled, and
 * create checks them; when they are valid it finishes with RESULT_OK and starts
 * ReportExpenseListActivity with the report and the expenses of its period. Saving from that list
 * writes the report and one ReportExpense link per expense, which the test reads back from the
 * ExpenseDatabase singleton. storeExpense inserts straight into the database, bypassing every
 * screen.
 */
package br.com.gardatix.tms.report;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.android.datetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.models.ReportExpense;
import br.com.gardatix.tms.modules.report.ReportActivity;
import br.com.gardatix.tms.modules.report.ReportExpenseListActivity;
import br.com.gardatix.tms.widgets.DialogDateFilter;

/** A new report: its name and period, the expenses of that period, saved from the report screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportCreateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewReportHoldsTheExpensesOfItsWholeDaysAndIsSaved() throws Exception {
        // Mar 1 00:00 and Mar 3 23:59 are the first and last minutes of the period Mar 1–3, while
        // Feb 28 23:59 and Mar 4 00:00 each sit one minute outside an end.
        Expense firstDay = storeExpense(app, "BRL", 10, "1", time(2026, Calendar.MARCH, 1, 0, 0), "Cafe da manha");
        Expense lastDay = storeExpense(app, "BRL", 20, "3", time(2026, Calendar.MARCH, 3, 23, 59), "Taxi ao hotel");
        storeExpense(app, "BRL", 30, "1", time(2026, Calendar.FEBRUARY, 28, 23, 59), "Antes do periodo");
        storeExpense(app, "BRL", 40, "1", time(2026, Calendar.MARCH, 4, 0, 0), "Depois do periodo");

        ReportActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edit_text_name)).setText("Viagem Recife");
        // Picks Mar 1 to Mar 3 by tapping each field and setting the picker it opens.
        pick(form, R.id.edit_text_start, "startDatePicker", 2026, Calendar.MARCH, 1);
        pick(form, R.id.edit_text_end, "endDatePicker", 2026, Calendar.MARCH, 3);
        form.findViewById(R.id.button_create).performClick();
        waitFor(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ReportExpenseListActivity.class.getName(), next.getComponent().getClassName());
        Report report = (Report) next.getSerializableExtra("br.com.argo.expense.EXTRA_REPORT");
        assertEquals("Viagem Recife", report.getName());
        assertEquals(time(2026, Calendar.MARCH, 1, 0, 0), report.getStartdate());
        // The end is kept as the start of Mar 3, yet that day's 23:59 expense is listed, so the
        // period covers the whole last day.
        assertEquals(time(2026, Calendar.MARCH, 3, 0, 0), report.getEnddate());
        // Compared as sets of GUIDs, so the order of the list does not matter.
        assertEquals(guids(Arrays.asList(firstDay, lastDay)),
                guids((List<Expense>) next.getSerializableExtra("br.com.argo.expense.EXTRA_EXPENSE_LIST")));

        ReportExpenseListActivity screen = Robolectric.buildActivity(ReportExpenseListActivity.class, next).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The links are written asynchronously after the save item, so the test waits until both
        // appear.
        waitFor(() -> links(app, report).size() == 2);

        Report stored = ExpenseDatabase.getInstance(app).selectFirstWhere(new Report(), "COL_GUID=?", new String[]{report.getGuid()});
        assertEquals("Viagem Recife", stored.getName());
        // Saved, but not yet sent.
        assertFalse(stored.isSent());
        Set<String> linked = new HashSet<>();
        for (ReportExpense link : links(app, report)) linked.add(link.getExpenseguid());
        assertEquals(guids(Arrays.asList(firstDay, lastDay)), linked);
    }

    @Test
    public void aReportNeedsANameAndAnEndNotBeforeItsStart() throws Exception {
        ReportActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
        EditText name = form.findViewById(R.id.edit_text_name);

        // With an empty name, create stops at the name check and sets its error on the field.
        form.findViewById(R.id.button_create).performClick();
        assertEquals(app.getString(R.string.error_msg_report_name), String.valueOf(name.getError()));

        name.setText("Viagem");
        pick(form, R.id.edit_text_start, "startDatePicker", 2026, Calendar.MARCH, 5);
        // End Mar 4 before start Mar 5, which the period check rejects with a toast.
        pick(form, R.id.edit_text_end, "endDatePicker", 2026, Calendar.MARCH, 4);
        form.findViewById(R.id.button_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.error_msg_report_period), ShadowToast.getTextOfLatestToast());
        // Rejected: the form neither finishes nor starts the expense list.
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void thePeriodDialogHiddenAndShownAgainAtOnceStaysShown() {
        ReportActivity form = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Show, hide, show without letting the looper run, then 300 ms of looper time for whatever
        // the hide queued; the view must still end up visible.
        DialogDateFilter other = new DialogDateFilter(form);
        other.show(true);
        other.show(false);
        other.show(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(View.VISIBLE, form.findViewById(R.id.parent).getVisibility());
    }

    /** Taps a date field and then a day in the date picker it opens. */
    static void pick(android.app.Activity activity, int field, String tag, int year, int month, int day) {
        // Tapping the field opens the library's DatePickerDialog fragment; idling and executing
        // pending transactions make it findable by its tag.
        activity.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        ((android.app.DatePickerDialog) picker.getDialog()).getDatePicker().updateDate(year, month, day);
        shadowOf(Looper.getMainLooper()).idle();
        // After the pick the picker must have closed itself, or have no dialog left.
        assertTrue(picker.getDialog() == null || !picker.getDialog().isShowing());
    }

    public static long time(int year, int month, int day, int hour, int minute) {
        // clear zeroes seconds and milliseconds, so two calls for the same minute give the same
        // millis; the default time zone is used, and month is 0-based, as in Calendar.MARCH.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    public static Expense storeExpense(Context context, String currency, double value, String categoryGuid, long date, String description) {
        Expense expense = new Expense();
        expense.setCurrency(currency);
        expense.setValue(value);
        expense.setDate(date);
        expense.setDescription(description);
        expense.setRefundable(true);
        // A Category holding only the GUID links the expense; with null, the expense gets no
        // category.
        if (categoryGuid != null) {
            Category category = new Category();
            category.setGuid(categoryGuid);
            expense.setCategory(category);
        }
        // Written straight to the database rather than through a manager, so the row is there as
        // soon as this returns.
        ExpenseDatabase.getInstance(context).insert(expense);
        return expense;
    }

    static List<ReportExpense> links(Context context, Report report) {
        // Every link row whose COL_REPORT_GUID is this report's GUID.
        return ExpenseDatabase.getInstance(context).selectWhere(new ReportExpense(), "COL_REPORT_GUID=?", new String[]{report.getGuid()});
    }

    static Set<String> guids(List<Expense> expenses) {
        // A set of GUIDs, so two lists compare equal whatever their order.
        Set<String> guids = new HashSet<>();
        for (Expense expense : new ArrayList<>(expenses)) guids.add(expense.getGuid());
        return guids;
    }
}
