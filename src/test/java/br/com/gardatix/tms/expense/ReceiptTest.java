/*
 * Robolectric tests of ReceiptActivity and the list pickers: a shared image stored as a receipt,
 * the viewer creating an expense or attaching to a picked one, deleting a receipt, and single and
 * multiple selection in ReceiptSelectActivity and ExpenseSelectActivity. Receipts are inserted
 * with storedReceipt, opened with viewer, and re-read by guid with stored. Intents started by the
 * viewer are run as real activities, and their result intents are passed back through
 * receiveResult, so the viewer's toast and result code can be checked. open and layOut are reused
 * from ExpenseTest.
 */
package br.com.gardatix.tms.expense;

import static br.com.gardatix.tms.expense.ExpenseTest.layOut;
import static br.com.gardatix.tms.expense.ExpenseTest.open;
import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.modules.listselect.ExpenseSelectActivity;
import br.com.gardatix.tms.modules.listselect.ReceiptSelectActivity;
import br.com.gardatix.tms.modules.receipt.ReceiptActivity;

/** The receipt viewer (attach, create an expense, delete), the share entry, and the pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReceiptTest {

    /**
     * Robolectric's application, used for the cache folder, the database and expected strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anImageSharedByAnotherAppIsStoredAsAReceipt() throws Exception {
        File shared = new File(app.getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            // Writes a real 120×80 JPEG at quality 90 into the cache, so the share points at an
            // image file that can be decoded.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An ACTION_SEND share carrying the file URI in EXTRA_STREAM, aimed straight at
        // ReceiptActivity.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        Robolectric.buildActivity(ReceiptActivity.class, send.setClass(app, ReceiptActivity.class)).setup();

        // The receipt row is written after setup, so the test waits for it; the copy is expected
        // under the storage folder as its guid plus ".jpg".
        waitFor(() -> receipts().size() == 1);
        ReceiptPicture stored = receipts().get(0);
        assertEquals(".jpg", stored.getExtension());
        assertTrue(new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + stored.getGuid() + ".jpg").exists());
    }

    @Test
    public void theViewerCreatesAnExpenseWithTheReceiptAndDeletesAReceipt() throws Exception {
        ReceiptPicture receipt = storedReceipt("receipt-create");
        ReceiptActivity viewer = viewer(receipt);
        // The create action is visible for this stored receipt, which has no expense yet.
        assertTrue(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_create).isVisible());

        shadowOf(viewer).clickMenuItem(R.id.action_create);
        Intent create = shadowOf(viewer).getNextStartedActivity();
        // The intent the viewer started is run as an ExpenseActivity; saving there links the
        // receipt to the new expense.
        ExpenseActivity screen = open(create);
        screen.editTextValue.setText("2500");
        screen.editTextDescription.setText("Taxi ao escritorio");
        screen.fab.performClick();
        waitFor(screen::isFinishing);
        Expense created = (Expense) shadowOf(screen).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_EXPENSE");
        assertEquals(created.getGuid(), stored(receipt).getExpenseGuid());
        // Passing the expense screen's result back to the viewer makes it show
        // success_msg_expense_add and set RESULT_OK.
        shadowOf(viewer).receiveResult(create, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(app.getString(R.string.success_msg_expense_add), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        ReceiptPicture other = storedReceipt("receipt-delete");
        ReceiptActivity second = viewer(other);
        shadowOf(second).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(second::isFinishing);
        assertNull(stored(other));
    }

    @Test
    public void theViewerAttachesTheReceiptToAnExpensePickedFromTheList() throws Exception {
        Expense taxi = storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi ao hotel");
        ReceiptPicture receipt = storedReceipt("receipt-attach-viewer");
        ReceiptActivity viewer = viewer(receipt);

        viewer.fab.performClick();
        // The viewer starts the expense picker after the button press, so the test waits until a
        // started intent is queued.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent pick = shadowOf(viewer).getNextStartedActivity();
        ExpenseSelectActivity picker = Robolectric.buildActivity(ExpenseSelectActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        layOut(list);
        list.getChildAt(0).performClick();
        // The only stored expense is in the first row; the comparison uses Expense.equals on the
        // returned item.
        assertEquals(taxi, shadowOf(picker).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_SELECTED_ITEM"));

        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // After a pick, the viewer starts ExpenseActivity for the chosen expense; saving it links
        // the receipt to that expense's guid.
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        ExpenseActivity screen = open(edit);
        screen.fab.performClick();
        waitFor(screen::isFinishing);
        assertEquals(taxi.getGuid(), stored(receipt).getExpenseGuid());
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Passing the edit result back makes the viewer show success_msg_receipt_attach.
        assertEquals(app.getString(R.string.success_msg_receipt_attach), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickersReturnTheTappedItemOrTheMarkedOnes() throws Exception {
        ReceiptPicture receipt = storedReceipt("receipt-picker");
        ArrayList<ReceiptPicture> receipts = new ArrayList<>();
        receipts.add(receipt);
        ReceiptSelectActivity receiptPicker = Robolectric.buildActivity(ReceiptSelectActivity.class,
                new Intent(app, ReceiptSelectActivity.class).putExtra("br.com.argo.expense.EXTRA_ITEMS", receipts)).setup().get();
        RecyclerView grid = receiptPicker.findViewById(R.id.recycler_view);
        layOut(grid);
        // In single-select mode, a tap returns the tapped receipt right away.
        grid.getChildAt(0).performClick();
        assertEquals(receipt, shadowOf(receiptPicker).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_SELECTED_ITEM"));

        ArrayList<Expense> expenses = new ArrayList<>();
        expenses.add(storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi ao hotel"));
        expenses.add(storeExpense(app, "BRL", 9, null, time(2026, Calendar.MAY, 3, 8, 0), "Estacionamento"));
        ExpenseSelectActivity multi = Robolectric.buildActivity(ExpenseSelectActivity.class,
                new Intent(app, ExpenseSelectActivity.class).putExtra("br.com.argo.expense.EXTRA_ITEMS", expenses)
                        .putExtra("br.com.argo.expense.EXTRA_IS_MULTIPLE_SELECT", true)).setup().get();
        RecyclerView list = multi.findViewById(R.id.recycler_view);
        layOut(list);
        // In multiple-select mode, a tap marks the second expense and shows the save action;
        // saving returns only the marked items, here just the second.
        list.getChildAt(1).performClick();
        assertTrue(shadowOf(multi).getOptionsMenu().findItem(R.id.action_save).isVisible());
        shadowOf(multi).clickMenuItem(R.id.action_save);
        assertEquals(expenses.subList(1, 2), shadowOf(multi).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_SELECTED_ITEMS"));
    }

    /**
     * Opens ReceiptActivity on the given receipt through EXTRA_RECEIPT.
     */
    private ReceiptActivity viewer(ReceiptPicture receipt) {
        return Robolectric.buildActivity(ReceiptActivity.class,
                new Intent(app, ReceiptActivity.class).putExtra("br.com.argo.expense.EXTRA_RECEIPT", receipt)).setup().get();
    }

    /**
     * Inserts a ".jpg" receipt with the given guid, without any expense link.
     */
    private ReceiptPicture storedReceipt(String guid) {
        ReceiptPicture receipt = new ReceiptPicture(guid, ".jpg");
        ExpenseDatabase.getInstance(app).insert(receipt);
        return receipt;
    }

    /**
     * Re-reads the receipt by guid; null once it has been deleted.
     */
    private ReceiptPicture stored(ReceiptPicture receipt) {
        return ExpenseDatabase.getInstance(app).selectFirstWhere(new ReceiptPicture(), "COL_GUID=?", new String[]{receipt.getGuid()});
    }

    /**
     * Every receipt row, with no filter.
     */
    private List<ReceiptPicture> receipts() {
        return ExpenseDatabase.getInstance(app).selectWhere(new ReceiptPicture(), null, null);
    }
}
