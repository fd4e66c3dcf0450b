/*
 * Tests e-mailing a stored report from its expense-list screen under Robolectric. The first test
 * stores two expenses linked to a report and taps the e-mail action. It then checks, in turn, the
 * first page of the written PDF, the report's sent flag in the database, and the chooser intent
 * that wraps a send intent. The second test reaches the address prompt by storing an empty e-mail
 * address, then shows, hides and reshows a Loader in quick succession. Expenses, reports and the
 * wait loop come from static helpers shared with the other report and login tests.
 */
package br.com.gardatix.tms.report;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static br.com.gardatix.tms.report.ReportViewTest.storeReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.modules.report.ReportExpenseListActivity;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.widgets.Loader;

/** E-mailing a report: the PDF is written with its expenses, the report is marked sent and shared. */
@RunWith(RobolectricTestRunner.class)
public class ReportEmailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emailingWritesThePdfOfTheExpensesMarksTheReportSentAndSharesIt() throws Exception {
        // A non-empty address is stored so the e-mail action can go straight on to the PDF. The
        // second test stores an empty one and has to type into the prompt instead.
        new DataHelper(app).setEmail("maria@acme.example");
        Expense taxi = storeExpense(app, "BRL", 42.5, "3", time(2026, Calendar.APRIL, 7, 9, 0), "Taxi ao aeroporto");
        Expense hotel = storeExpense(app, "USD", 120, "2", time(2026, Calendar.APRIL, 8, 12, 0), "Hotel no centro");
        // The report links both expenses, so the screen is expected to list exactly two rows.
        Report report = storeReport("Viagem Recife", taxi, hotel);

        ReportExpenseListActivity screen = Robolectric.buildActivity(ReportExpenseListActivity.class,
                new Intent(app, ReportExpenseListActivity.class).putExtra("br.com.argo.expense.EXTRA_REPORT", report)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waiting for both rows makes sure the expenses have loaded before e-mailing, since the
        // PDF must contain the descriptions and amounts of both.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(screen).clickMenuItem(R.id.action_email);
        // Peeking leaves the started activity queued, so it can still be taken for the chooser
        // assertions at the end. Its appearance marks the point where the PDF and the sent flag
        // can be checked.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The PDF is named after the report's GUID inside the configured storage folder. The
        // shared URI below is checked for the same file name.
        File pdf = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + report.getGuid() + ".pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        // Amounts are expected as the currency code, a space and the value run through the same
        // FormatterUtil the app uses, so the test follows its locale formatting. For example, 42.5
        // becomes "BRL " followed by FormatterUtil.formatCurrency(42.5).
        for (String expected : new String[]{"Viagem Recife", "Taxi ao aeroporto", "Hotel no centro",
                "BRL " + FormatterUtil.formatCurrency(42.5), "USD " + FormatterUtil.formatCurrency(120d)}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }
        reader.close();

        // The sent flag is read from a fresh database row found by GUID, not from the local report
        // object built by the helper.
        Report stored = ExpenseDatabase.getInstance(app).selectFirstWhere(new Report(), "COL_GUID=?", new String[]{report.getGuid()});
        assertTrue(stored.isSent());

        // This takes the same intent that was peeked above, removing it from the queue.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF must be shared through a content URI, not a file path, and its path must end
        // with the GUID-named file.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(report.getGuid() + ".pdf"));
    }

    @Test
    public void theEmailPromptAndTheLoaderShownAgainAtOnceStayShown() throws Exception {
        // An empty stored address makes the e-mail action open the address prompt.
        new DataHelper(app).setEmail("");
        ReportExpenseListActivity screen = Robolectric.buildActivity(ReportExpenseListActivity.class,
                new Intent(app, ReportExpenseListActivity.class).putExtra("br.com.argo.expense.EXTRA_REPORT", storeReport("Viagem Natal"))).setup().get();

        shadowOf(screen).clickMenuItem(R.id.action_email);
        ((EditText) screen.findViewById(R.id.edit_text)).setText("maria");
        screen.findViewById(R.id.text_view_positive).performClick();
        // After confirming with "maria", which has no @ or domain, the prompt's parent view must
        // still be visible once 300 ms have run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.parent).getVisibility());

        ShadowChoreographer.setPaused(true); // the loader animates without end: frames only as the clock is advanced
        // Show, hide and show again come back to back. After the 300 ms of looper time, the hide
        // must not have removed the second show.
        Loader loader = new Loader(screen);
        loader.show(true, "1");
        loader.show(false, null);
        loader.show(true, "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The loader is taken to be the last child added to the activity's content frame.
        assertEquals(View.VISIBLE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }
}
