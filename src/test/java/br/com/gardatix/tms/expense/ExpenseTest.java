/*
 * Robolectric end-to-end tests of ExpenseActivity: creating and editing, attaching and removing
 * receipts, linking a trip with its categories, filling metadata through the Places autocomplete,
 * syncing with the TestBackend server, and deleting. Every screen is opened through open(), which
 * builds the activity from the given intent and waits until its loading layout is gone. Results
 * are read from the shadow's result intent, then checked against the database rows (through
 * stored() and receipt()) and against the server state (through serverExpense()). open and layOut
 * are package-visible statics that ExpenseRulesTest and ReceiptTest reuse.
 */
package br.com.gardatix.tms.expense;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.modules.listselect.ReceiptSelectActivity;
import br.com.gardatix.tms.modules.receipt.ReceiptActivity;
import br.com.gardatix.tms.modules.solicitacoes.SolicitacoesActivity;

/** The expense screen: create and edit, attachments, the trip link and metadata, sync and update, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ExpenseTest {

    /**
     * Robolectric's application, used to reach ExpenseDatabase, grant permissions and log in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewPersonalExpenseIsSavedAndThenEdited() throws Exception {
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));
        // Typed as cents, "4250" is saved as 42.5.
        screen.editTextValue.setText("4250");
        screen.editTextDescription.setText("Almoco no aeroporto");
        screen.autoCompleteTextViewCurrency.setText("BRL");
        // The category chosen at index 1 is later compared by name with the stored category of the
        // saved expense.
        screen.spinnerCategory.setSelection(1);
        screen.fab.performClick();
        // Saving finishes the activity, so the result intent is read only after it is finishing.
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned expense is re-read by guid, so the assertions check the persisted row
        // rather than the object in the intent.
        Expense saved = stored((Expense) shadowOf(screen).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_EXPENSE"));
        assertEquals(42.5, saved.getValue(), 0.001);
        assertEquals("BRL", saved.getCurrency());
        assertEquals(screen.spinnerCategory.getItemAtPosition(1), ExpenseDatabase.getInstance(app).<Category>selectFirstWhere(new Category(), "COL_GUID=?", new String[]{saved.getCategory().getGuid()}).getName());

        // Reopening with EXTRA_EXPENSE edits the saved expense instead of creating a new one.
        ExpenseActivity edit = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", saved));
        assertEquals("Almoco no aeroporto", edit.editTextDescription.getText().toString());
        edit.editTextDescription.setText("Almoco no aeroporto de Guarulhos");
        edit.fab.performClick();
        waitFor(() -> "Almoco no aeroporto de Guarulhos".equals(stored(saved).getDescription()));
        // Exactly one expense row remains, so saving the edit updated the row rather than
        // inserting another.
        assertEquals(1, ExpenseDatabase.getInstance(app).<java.util.List<?>>selectWhere(new Expense(), null, null).size());
    }

    @Test
    public void aStoredReceiptIsAttachedOnSaveAndAnAttachmentCanBeViewedAndRemoved() throws Exception {
        // The image permission is granted before the attach dialog is used.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Stored but not attached to any expense; it becomes attached only when the expense is
        // saved.
        ReceiptPicture stored = new ReceiptPicture("receipt-attach", ".jpg");
        ExpenseDatabase.getInstance(app).insert(stored);
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));
        screen.editTextValue.setText("1000");
        screen.editTextDescription.setText("Hotel em Lisboa");
        screen.autoCompleteTextViewCurrency.setText("EUR");

        screen.attachFile.performClick();
        // The gallery option starts ReceiptSelectActivity, and the stored receipt is handed back
        // as its selected item.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReceiptSelectActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("br.com.argo.expense.EXTRA_SELECTED_ITEM", stored));
        RecyclerView documents = screen.recyclerViewExpense;
        waitFor(() -> documents.getAdapter().getItemCount() == 1);
        // RecyclerView rows exist only after a layout pass, so the list is measured and laid out
        // before its first child is read.
        layOut(documents);
        // Tapping the file name opens ReceiptActivity for that attachment.
        documents.getChildAt(0).findViewById(R.id.text_view_file_name).performClick();
        assertEquals(ReceiptActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.fab.performClick();
        waitFor(screen::isFinishing);
        Expense saved = (Expense) shadowOf(screen).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_EXPENSE");
        // After saving, the receipt row is marked attached and points to the saved expense's guid.
        ReceiptPicture attached = receipt(stored.getGuid());
        assertTrue(attached.getIsattached());
        assertEquals(saved.getGuid(), attached.getExpenseGuid());

        ExpenseActivity edit = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", stored(saved)));
        layOut(edit.recyclerViewExpense);
        // The delete icon removes the receipt row entirely, and the attach button becomes visible
        // again.
        edit.recyclerViewExpense.getChildAt(0).findViewById(R.id.img_delete_attached).performClick();
        waitFor(() -> receipt(stored.getGuid()) == null);
        assertEquals(View.VISIBLE, edit.attachFile.getVisibility());
    }

    @Test
    public void linkingATripReloadsItsCategoriesAndThePlaceFillsTheMetadata() throws Exception {
        TestBackend.logIn(app, "maria");
        ExpenseDatabase.getInstance(app).insert(new Category("cat-alim", "Alimentacao", "maria"));
        ExpenseDatabase.getInstance(app).insert(new Category("cat-taxi", "Taxi", "maria"));
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));
        // With the two categories stored above, the spinner holds three entries.
        assertEquals(3, screen.spinnerCategory.getCount());

        // The trip field opens SolicitacoesActivity; the trip picked there comes back as
        // EXTRA_SELECTED_ITEM.
        screen.textViewOs.performClick();
        Intent trips = shadowOf(screen).getNextStartedActivity();
        assertEquals(SolicitacoesActivity.class.getName(), trips.getComponent().getClassName());
        Solicitacao trip = new Solicitacao();
        trip.setNroSolic(1001);
        shadowOf(screen).receiveResult(trips, Activity.RESULT_OK, new Intent().putExtra("br.com.argo.expense.EXTRA_SELECTED_ITEM", trip));
        // After the trip is linked, the category list reloads to four entries, and its third entry
        // was not inserted by this test.
        waitFor(() -> screen.spinnerCategory.getCount() == 4);
        assertEquals("OS - 1001", screen.textViewOs.getText().toString());
        assertEquals("Refeicao em viagem", screen.spinnerCategory.getItemAtPosition(2));

        // The metadata sheet takes subject, issuer and document type as text; location is chosen
        // through the Places autocomplete.
        screen.onOpenMetaDadosDialog();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edit_text_subject)).setText("Refeicao");
        ((EditText) sheet.findViewById(R.id.edit_text_issuer)).setText("Restaurante Aeroporto");
        ((EditText) sheet.findViewById(R.id.edit_text_document_type)).setText("NFC-e");
        sheet.findViewById(R.id.edit_text_location).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        // The autocomplete is built from the captured intent; the test reads its content view's
        // first child as the search box and its second as the result list.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("Guarulhos");
        ListView results = (ListView) root.getChildAt(1);
        waitFor(() -> results.getCount() > 0);
        results.performItemClick(null, 0, 0);
        // The autocomplete's result is passed back to the expense screen, which fills the sheet's
        // location field.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals("Aeroporto de Guarulhos", ((TextView) sheet.findViewById(R.id.edit_text_location)).getText().toString());
        sheet.findViewById(R.id.save_bottom_sheet).performClick();

        // Choosing the trip category at index 2 makes the captured expense carry the trip number,
        // the trip category guid, and the place's name, latitude and vendor.
        screen.spinnerCategory.setSelection(2);
        Expense captured = screen.captureExpenseData();
        assertEquals(1001, captured.getNroSol());
        assertEquals("cat-1001-alim", captured.getCategory().getGuid());
        assertEquals("Aeroporto de Guarulhos", captured.getLocation());
        assertEquals(-23.4356, captured.getLatitude(), 0.0001);
        assertEquals("Aeroporto de Guarulhos", captured.getVendor().getName());
    }

    @Test
    public void aCorporateExpenseIsSentAndLaterUpdatedOnTheServer() throws Exception {
        TestBackend.logIn(app, "maria");
        ExpenseDatabase.getInstance(app).insert(new Category("cat-alim", "Alimentacao", "maria"));
        ExpenseDatabase.getInstance(app).insert(new Currency("BRL", "maria"));
        // Stored as a personal expense first, then marked corporate with its user and updated by
        // guid, so the screen receives the corporate row.
        Expense lunch = storeExpense(app, "BRL", 35, "cat-alim", time(2026, Calendar.MAY, 4, 12, 0), "Almoco com cliente");
        lunch.setCorporate(true);
        lunch.setUserId("maria");
        ExpenseDatabase.getInstance(app).update(lunch, "COL_GUID=?", new String[]{lunch.getGuid()});

        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", lunch));
        // Syncing sends the expense to the TestBackend server and finishes the screen.
        shadowOf(screen).clickMenuItem(R.id.action_sync);
        waitFor(screen::isFinishing);
        Expense sent = stored(lunch);
        assertTrue(sent.isSync());
        // The server record is found by the expense's extGuid, which the server stores as
        // TransacaoMobileId.
        assertEquals("Almoco com cliente", serverExpense(sent.getExtGuid()).path("Descricao").asText());

        ExpenseActivity edit = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", sent));
        // Typed as cents, "3990" is 39.9; saving a synced expense updates both the server record
        // and the local row.
        edit.editTextValue.setText("3990");
        edit.fab.performClick();
        waitFor(edit::isFinishing);
        assertEquals(39.9, serverExpense(sent.getExtGuid()).path("Valor").asDouble(), 0.001);
        assertEquals(39.9, stored(lunch).getValue(), 0.001);
    }

    @Test
    public void syncKeepsTheStoredAndTheNewlyAttachedReceiptsWithTheExpense() throws Exception {
        TestBackend.logIn(app, "maria");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ExpenseDatabase.getInstance(app).insert(new Category("cat-alim", "Alimentacao", "maria"));
        ExpenseDatabase.getInstance(app).insert(new Currency("BRL", "maria"));
        Expense lunch = storeExpense(app, "BRL", 35, "cat-alim", time(2026, Calendar.MAY, 4, 12, 0), "Almoco com cliente");
        ReceiptPicture first = new ReceiptPicture("receipt-sync-1", ".jpg");
        first.setIsattached(true);
        first.setExpenseGuid(lunch.getGuid());
        // The first receipt is already attached to the expense; the second is stored unattached
        // and is added through the picker before syncing.
        ExpenseDatabase.getInstance(app).insert(first);
        ReceiptPicture added = new ReceiptPicture("receipt-sync-2", ".jpg");
        ExpenseDatabase.getInstance(app).insert(added);
        lunch.setCorporate(true);
        lunch.setUserId("maria");
        lunch.setReceiptPicture(first);
        ExpenseDatabase.getInstance(app).update(lunch, "COL_GUID=?", new String[]{lunch.getGuid()});

        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", stored(lunch)));
        screen.attachFile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("br.com.argo.expense.EXTRA_SELECTED_ITEM", added));
        shadowOf(screen).clickMenuItem(R.id.action_sync);
        waitFor(screen::isFinishing);

        ExpenseActivity reopened = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", stored(lunch)));
        // Reopened from the stored row, the screen lists two documents, so both receipts stay with
        // the expense after sync.
        assertEquals(2, reopened.recyclerViewExpense.getAdapter().getItemCount());
    }

    @Test
    public void deletingTheExpenseRemovesItsRowAndTellsHome() throws Exception {
        // First use is switched off before the screen is opened.
        new DataHelper(app).setFirstUse(false);
        Expense taxi = storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi ao hotel");
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", taxi));

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);

        // Confirming the dialog removes the row, so the lookup by guid returns null, and the
        // result tells the caller through EXTRA_DELETED.
        assertNull(stored(taxi));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("br.com.argo.expense.EXTRA_DELETED", false));
    }

    /**
     * setClass changes the caller's intent so it targets ExpenseActivity; setup runs create, start
     * and resume, and the wait covers loading that ends after setup returns.
     */
    static ExpenseActivity open(Intent intent) throws InterruptedException {
        ExpenseActivity screen = Robolectric.buildActivity(ExpenseActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ExpenseActivity.class)).setup().get();
        waitFor(() -> screen.loadingLayout.getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Measures the list at exactly 1080×1920 and lays it out, so its row views exist for
     * getChildAt.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads the expense row with the same guid, or null once it has been deleted.
     */
    private Expense stored(Expense expense) {
        return ExpenseDatabase.getInstance(app).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{expense.getGuid()});
    }

    private ReceiptPicture receipt(String guid) {
        return ExpenseDatabase.getInstance(app).selectFirstWhere(new ReceiptPicture(), "COL_GUID=?", new String[]{guid});
    }

    /**
     * Scans the "despesas" array of the server state for the record whose TransacaoMobileId
     * matches, and returns null when none does.
     */
    static JsonNode serverExpense(String transacao) {
        for (JsonNode e : TestBackend.server().state().path("despesas"))
            if (e.path("TransacaoMobileId").asText().equals(transacao))
                return e;
        return null;
    }
}
