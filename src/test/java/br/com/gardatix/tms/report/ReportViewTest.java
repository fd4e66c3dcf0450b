/*
 * Tests the expense-list screen of one stored report and supplies the report fixtures the other
 * report tests import. The test links three expenses in two currencies and leaves a fourth
 * unlinked. It checks the report name and the per-currency totals. In edit mode it adds the
 * unlinked expense through the selection screen's result, checks a category badge, and deletes one
 * row. After saving, it checks both the stored links and the recomputed totals. storeReport writes
 * a report with its link rows, layOut forces the list to create its row views, and rowOf maps an
 * expense to its adapter position.
 */
package br.com.gardatix.tms.report;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.guids;
import static br.com.gardatix.tms.report.ReportCreateTest.links;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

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
import br.com.gardatix.tms.modules.listselect.ExpenseSelectActivity;
import br.com.gardatix.tms.modules.report.ReportExpenseListActivity;
import br.com.gardatix.tms.utils.FormatterUtil;

/** A stored report: its expenses with a total per currency, and editing its set of expenses. */
@RunWith(RobolectricTestRunner.class)
public class ReportViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aReportShowsItsExpensesWithTotalsPerCurrencyAndSavesTheExpensesAddedAndRemoved() throws Exception {
        // Only this category is inserted here, so the taxi row can be checked for its badge text
        // "T".
        ExpenseDatabase.getInstance(app).insert(new Category("cat-t", "T"));
        Expense taxi = storeExpense(app, "BRL", 12.5, "cat-t", time(2026, Calendar.MAY, 2, 9, 0), "Taxi ao aeroporto");
        Expense food = storeExpense(app, "BRL", 30, "1", time(2026, Calendar.MAY, 2, 13, 0), "Almoco");
        Expense hotel = storeExpense(app, "USD", 100, "2", time(2026, Calendar.MAY, 3, 8, 0), "Hotel");
        Report report = storeReport("Viagem Lima", taxi, food, hotel);
        // The dinner is stored after the report and never linked, so it is the only expense the
        // selection screen should offer.
        Expense dinner = storeExpense(app, "BRL", 20, "1", time(2026, Calendar.MAY, 3, 20, 0), "Jantar");

        ReportExpenseListActivity screen = Robolectric.buildActivity(ReportExpenseListActivity.class,
                new Intent(app, ReportExpenseListActivity.class).putExtra("br.com.argo.expense.EXTRA_REPORT", report)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals("Viagem Lima", ((TextView) screen.findViewById(R.id.text_view_name)).getText().toString());
        TextView totals = screen.findViewById(R.id.totals);
        // Lines are compared as sets because their order is not asserted. BRL sums 12.5 and 30 to
        // 42.5, and USD has only the hotel's 100.
        assertEquals(new HashSet<>(Arrays.asList("BRL " + FormatterUtil.formatCurrency(42.5), "USD " + FormatterUtil.formatCurrency(100d))),
                new HashSet<>(Arrays.asList(totals.getText().toString().split("\n"))));

        // Edit mode is entered first, so the add and delete controls take effect.
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ExpenseSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        // The selection intent must carry only the expenses not already in the report: here just
        // the dinner.
        assertEquals(guids(Arrays.asList(dinner)), guids((List<Expense>) select.intent.getSerializableExtra("br.com.argo.expense.EXTRA_ITEMS")));
        shadowOf(screen).receiveResult(select.intent, Activity.RESULT_OK,
                new Intent().putExtra("br.com.argo.expense.EXTRA_SELECTED_ITEMS", new ArrayList<>(Arrays.asList(dinner))));
        // The result is handled at once, so the fourth row appears without waiting.
        assertEquals(4, list.getAdapter().getItemCount());
        // View holders only exist for rows that have been laid out, which
        // findViewHolderForAdapterPosition below needs.
        layOut(list);
        assertEquals("T", ((TextView) list.findViewHolderForAdapterPosition(rowOf(list, taxi)).itemView.findViewById(R.id.text_view_badge)).getText().toString());
        list.findViewHolderForAdapterPosition(rowOf(list, hotel)).itemView.findViewById(R.id.img_delete).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The success toast marks the save as finished before the links are read back.
        waitFor(() -> app.getString(R.string.success_msg_report_save).equals(ShadowToast.getTextOfLatestToast()));

        Set<String> linked = new HashSet<>();
        for (ReportExpense link : links(app, report)) linked.add(link.getExpenseguid());
        // After removing the hotel and adding the dinner, the links must be exactly taxi, food and
        // dinner.
        assertEquals(guids(Arrays.asList(taxi, food, dinner)), linked);
        // With the only USD expense gone, a single BRL line remains: 12.5 + 30 + 20 = 62.5.
        assertEquals("BRL " + FormatterUtil.formatCurrency(62.5), totals.getText().toString());
    }

    /**
     * Inserts the report and then one link row per expense, with each link keyed by the report's
     * GUID and the expense's GUID. With no expenses, only the report is stored.
     */
    static Report storeReport(String name, Expense... expenses) {
        Report report = new Report(name);
        ExpenseDatabase db = ExpenseDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insert(report);
        for (Expense expense : expenses) db.insert(new ReportExpense(report.getGuid(), expense.getGuid()));
        return report;
    }

    /**
     * Measuring and laying out at an exact 1080 by 1920 makes the RecyclerView create and attach
     * its visible rows. Without this, its child count can stay at zero and row lookups fail.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * The adapter is cast to ExpenseAdapter and searched with indexOf, which relies on Expense's
     * equals and returns -1 for an expense not in the list.
     */
    private static int rowOf(RecyclerView list, Expense expense) {
        return ((br.com.gardatix.tms.adapters.ExpenseAdapter) list.getAdapter()).getItems().indexOf(expense);
    }
}
