/*
 * Tests the report list screen under Robolectric. The first test stores one sent and one draft
 * report and checks the sent marker on each row. It then opens the new-report screen from the
 * floating button and checks that a returned OK result reloads the list. The second test links one
 * expense to two reports, puts a placeholder PDF on disk for one of them, and deletes that report
 * through long-click, menu and confirmation. The database and the file system are then checked for
 * what went and what stayed. Rows are found by their visible name after the list is given a fixed
 * layout.
 */
package br.com.gardatix.tms.report;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.links;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static br.com.gardatix.tms.report.ReportViewTest.layOut;
import static br.com.gardatix.tms.report.ReportViewTest.storeReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.modules.report.ReportActivity;
import br.com.gardatix.tms.modules.report.ReportListActivity;

/** The report list: the stored reports, a new one after the new-report screen, and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single database instance is shared by the fixtures and the assertions of both tests.
     */
    private final ExpenseDatabase db = ExpenseDatabase.getInstance(app);

    @Test
    public void theListShowsTheStoredReportsAndReloadsAfterANewOne() throws Exception {
        Report sent = storeReport("Enviado");
        sent.setSent(true);
        // The sent flag only reaches the database through this update, matched on the report's
        // GUID.
        db.update(sent, "COL_GUID=?", new String[]{sent.getGuid()});
        storeReport("Rascunho");

        ReportListActivity screen = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        // The image view is the marker of a sent report: it is visible on the sent row and gone on
        // the draft row.
        assertEquals(View.VISIBLE, row(list, "Enviado").findViewById(R.id.image_view).getVisibility());
        assertEquals(View.GONE, row(list, "Rascunho").findViewById(R.id.image_view).getVisibility());

        screen.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ReportActivity.class.getName(), started.intent.getComponent().getClassName());
        // The new-report screen is started for a result with request code 1010, which is the code
        // the result below is delivered back with.
        assertEquals(1010, started.requestCode);

        // The new report is stored directly, as the new-report screen would have done. The OK
        // result alone must make the list reload and show three rows.
        storeReport("Novo");
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void deletingRemovesTheReportItsLinksAndItsPdf() throws Exception {
        Expense expense = storeExpense(app, "BRL", 10, "1", time(2026, Calendar.JUNE, 1, 10, 0), "Almoco");
        Report old = storeReport("Antigo", expense);
        // Both reports link the same expense, so deleting one must leave the other's link and the
        // expense itself untouched.
        Report kept = storeReport("Atual", expense);
        File pdf = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + old.getGuid() + ".pdf");
        // The storage folder may not exist yet in a fresh test environment, so it is created
        // before the empty placeholder PDF.
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());

        ReportListActivity screen = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        // A long click on the row enables the delete action. Deletion only happens after the
        // positive button of the confirmation dialog is pressed.
        row(list, "Antigo").performLongClick();
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        List<Report> reports = db.selectAll(new Report());
        assertEquals(1, reports.size());
        // The remaining report must equal the kept one, which relies on Report's equals.
        assertEquals(kept, reports.get(0));
        // The deleted report's link rows are gone and the kept report still has its single link.
        assertTrue(links(app, old).isEmpty());
        assertEquals(1, links(app, kept).size());
        // The deleted report's PDF file must be removed from disk, while the shared expense row
        // still exists.
        assertFalse(pdf.exists());
        assertNotNull(db.selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{expense.getGuid()}));
    }

    /**
     * Only rows currently attached to the RecyclerView are searched, so the list must be laid out
     * first. A missing name fails the test with an AssertionError instead of returning null.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_view_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }
}
