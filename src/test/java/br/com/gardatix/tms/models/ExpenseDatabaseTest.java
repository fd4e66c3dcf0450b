/*
 * Exercises expense storage under Robolectric. Expenses go in through ExpenseManager.save and come
 * back through its local queries, and both answer through a callback. save and load therefore
 * block in waitFor, turning the main looper until the callback has fired. Related rows (category,
 * vendor, payment method, receipt, route, report link) are inserted straight into the
 * ExpenseDatabase singleton first, so the loaded expense can be checked against them. One test
 * closes that singleton and rebuilds its file as a version 2 schema to exercise the upgrade; the
 * last checks equals, hashCode and the OS ordering.
 */
package br.com.gardatix.tms.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import br.com.gardatix.oldtms.entities.OS;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;

/** Expenses saved and loaded by ExpenseManager, as the expense screen and the timeline do; an old database upgraded; the models' equality and order. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseDatabaseTest {

    /**
     * A fresh manager for each test, since JUnit builds a new instance of the class for every test
     * method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExpenseManager manager = new ExpenseManager();

    @Test
    public void aSavedExpenseLoadsBackWithEveryColumnAndItsRelations() throws Exception {
        ExpenseDatabase db = ExpenseDatabase.getInstance(app);
        Category category = new Category("cat-1", "Hotel", "maria", "#3498DB");
        Vendor vendor = new Vendor("Padaria ABC");
        PaymentMethod payment = new PaymentMethod("Dinheiro");
        Route route = new Route();
        route.setGuid("route-1");
        route.setDistance(2.5);
        // Related rows are stored before the expense so the load can resolve them by GUID; the
        // route's distance of 2.5 is what the route check later reads back.
        db.insert(category);
        db.insert(vendor);
        db.insert(payment);
        db.insert(route);

        Expense expense = new Expense();
        // The receipt and the report link use the GUID the new expense already carries, so both
        // exist before the expense row is written.
        ReceiptPicture receipt = new ReceiptPicture("receipt-1", ".pdf");
        receipt.setExpenseGuid(expense.getGuid());
        receipt.setIsattached(true);
        db.insert(receipt);
        // This link to report-1 is what makes isAttached true on the loaded copy.
        db.insert(new ReportExpense("report-1", expense.getGuid()));
        expense.setExtGuid("ext-1");
        expense.setValue(123.45);
        expense.setDate(1700000000000L);
        expense.setCreationDate(1700000001000L);
        expense.setAlterDate(1700000002000L);
        expense.setCurrency("BRL");
        expense.setDescription("Jantar com cliente");
        expense.setCategory(category);
        expense.setVendor(vendor);
        expense.setPaymentMethod(payment);
        expense.setReceiptPicture(receipt);
        expense.setRoute(route);
        expense.setCorporate(true);
        expense.setRefundable(true);
        expense.setUserId("maria");
        expense.setSync(true);
        expense.setNroSol(4321L);
        expense.setInvoiceNumber("NF-9");
        expense.setInvoiceNumberAutoComplete("NF-8");
        expense.setDateAutoComplete(1699999999000L);
        expense.setValueAutoComplete(120.0);
        expense.setSubject("Assunto");
        expense.setIssuer("Emissor");
        expense.setLocation("São Paulo");
        expense.setDocumentType("NFC-e");
        expense.setLatitude(-23.5);
        expense.setLongitude(-46.6);
        expense.setStatusGiadig(2);
        // RESULT_OK is the code save hands to its callback; the save helper waits until that
        // callback has run.
        assertEquals(Activity.RESULT_OK, save(expense));

        List<Expense> loaded = localExpenses("maria");
        assertEquals(1, loaded.size());
        Expense back = loaded.get(0);
        // Equality is checked first; the per-field checks below then show each column survived the
        // round trip, with doubles compared at delta 0, so exactly.
        assertEquals(expense, back);
        assertEquals("ext-1", back.getExtGuid());
        assertEquals(123.45, back.getValue(), 0);
        assertEquals(1700000000000L, back.getDate());
        assertEquals(1700000001000L, back.getCreationDate());
        assertEquals(1700000002000L, back.getAlterDate());
        assertEquals("BRL", back.getCurrency());
        assertEquals("Jantar com cliente", back.getDescription());
        assertTrue(back.isCorporate() && back.isRefundable() && back.isSync());
        assertEquals(4321L, back.getNroSol());
        assertEquals("NF-9", back.getInvoiceNumber());
        assertEquals("NF-8", back.getInvoiceNumberAutoComplete());
        assertEquals(1699999999000L, back.getDateAutoComplete());
        assertEquals(120.0, back.getValueAutoComplete(), 0);
        // hasMetadados is expected true once subject, issuer, location and document type are
        // stored.
        assertTrue(back.hasMetadados());
        assertEquals("Assunto", back.getSubject());
        assertEquals("Emissor", back.getIssuer());
        assertEquals("São Paulo", back.getLocation());
        assertEquals("NFC-e", back.getDocumentType());
        assertEquals(-23.5, back.getLatitude(), 0);
        assertEquals(-46.6, back.getLongitude(), 0);
        assertEquals(2, back.getStatusGiadig());
        // The relations come back as the stored rows, and the report link marks it attached.
        assertEquals("Hotel", back.getCategory().getName());
        assertEquals("Padaria ABC", back.getVendor().getName());
        assertEquals("Dinheiro", back.getPaymentMethod().getName());
        assertEquals(".pdf", back.getReceiptPicture().getExtension());
        assertEquals(2.5, back.getRoute().getDistance(), 0);
        // No address was set, so none is rebuilt on load.
        assertNull(back.getAddress());
        assertTrue(back.isAttached());

        // Saving it again without the receipt updates the one row and clears the link.
        back.setReceiptPicture(null);
        assertEquals(Activity.RESULT_OK, save(back));
        // One row here shows the second save updated the existing row instead of adding one, and
        // the expense now counts as having no receipt.
        List<Expense> withoutReceipts = load(callback -> manager.getLocalExpensesWithoutReceipts(app, callback));
        assertEquals(1, withoutReceipts.size());
        // Still equal to the original although the receipt now differs, so equality does not rest
        // on the receipt.
        assertEquals(expense, withoutReceipts.get(0));
    }

    @Test
    public void personalExpensesShowForAnyLoginAndOtherLoginsStayApart() throws Exception {
        // Dates 3000, 2000 and 1000 give a known order, with the personal expense (null user) the
        // newest.
        Expense personal = expense(null, 3000L);
        Expense marias = expense("maria", 2000L);
        Expense joaos = expense("joao", 1000L);
        for (Expense expense : new Expense[]{personal, marias, joaos}) {
            assertEquals(Activity.RESULT_OK, save(expense));
        }

        List<Expense> forMaria = localExpenses("maria");
        assertEquals(2, forMaria.size());
        // Newest first: the personal expense (3000) comes before maria's (2000), and joao's is
        // left out.
        assertEquals(personal, forMaria.get(0));
        assertEquals(marias, forMaria.get(1));
        // None of these expenses got a category, yet getCategory is not null: the load gives an
        // empty Category whose GUID is null.
        assertNull(forMaria.get(0).getCategory().getGuid());

        // With no login, only the expense with a null user is listed.
        List<Expense> loggedOut = localExpenses(null);
        assertEquals(1, loggedOut.size());
        assertEquals(personal, loggedOut.get(0));
    }

    @Test
    public void aVersionTwoDatabaseUpgradesWithItsExpenses() {
        // The file name of the database that ExpenseDatabase opens.
        String name = "br.com.argo.expense.EXPENSE_DATABASE";
        // The singleton is closed so its file can be deleted and rewritten; the later
        // getReadableDatabase call opens the new file.
        ExpenseDatabase.getInstance(app).close();
        app.deleteDatabase(name);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        // A minimal version 2 schema, holding only these columns, with the refund kind still kept
        // as a GUID.
        old.execSQL("CREATE TABLE CATEGORIES (COL_GUID TEXT, COL_NAME TEXT)");
        old.execSQL("CREATE TABLE RECEIPT_PICTURES (COL_GUID TEXT, COL_DATE NUMERIC)");
        old.execSQL("CREATE TABLE EXPENSES (COL_GUID TEXT, COL_VALUE NUMERIC, COL_REFUND_TYPE_GUID TEXT)");
        // Refund type '1' is the value the upgrade is expected to turn into COL_REFUNDABLE = 1, as
        // asserted below.
        old.execSQL("INSERT INTO EXPENSES VALUES ('old-1', 10, '1')");
        // Stamped as version 2 so that the next open upgrades the file from there.
        old.setVersion(2);
        old.close();

        // getReadableDatabase reopens the file and runs the upgrade before the query;
        // COL_REFUNDABLE must exist by then or rawQuery would throw.
        try (Cursor c = ExpenseDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT COL_REFUNDABLE FROM EXPENSES WHERE COL_GUID=?", new String[]{"old-1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void loadedRowsHashAsTheyCompareAndOrdersSortOneWay() {
        ExpenseDatabase db = ExpenseDatabase.getInstance(app);
        PaymentMethod payment = new PaymentMethod("Dinheiro");
        Vendor vendor = new Vendor("Padaria ABC");
        db.insert(payment);
        db.insert(vendor);
        // The originals go into a HashSet, and fresh copies loaded by GUID must be found in it,
        // which needs equals and hashCode to agree between a stored object and its loaded copy.
        Set<Object> kept = new HashSet<>(Arrays.asList(payment, vendor));
        assertTrue(kept.contains(db.selectFirstWhere(new PaymentMethod(), "COL_GUID=?", new String[]{payment.getGuid()})));
        assertTrue(kept.contains(db.selectFirstWhere(new Vendor(), "COL_GUID=?", new String[]{vendor.getGuid()})));
        // Same report GUID but another expense GUID: the expense GUID alone is enough to tell two
        // links apart.
        assertNotEquals(new ReportExpense("report-1", "expense-1"), new ReportExpense("report-1", "expense-2"));

        // Both orders get the same date, so only the os number can decide their order: 100 before
        // 200.
        OS first = new OS(), second = new OS();
        first.setDate("2026-05-02T10:00:00");
        second.setDate("2026-05-02T10:00:00");
        first.setOs("100");
        second.setOs("200");
        assertTrue(first.compareTo(second) < 0 && second.compareTo(first) > 0);
        // COMPARATOR_ASC agrees with compareTo and COMPARATOR_DESC is its exact reverse, checked
        // in both directions.
        assertTrue(OS.COMPARATOR_ASC.compare(first, second) < 0 && OS.COMPARATOR_ASC.compare(second, first) > 0);
        assertTrue(OS.COMPARATOR_DESC.compare(first, second) > 0 && OS.COMPARATOR_DESC.compare(second, first) < 0);
        // With the dates equal and one os null, the order with no number sorts first.
        second.setOs(null);
        assertTrue(first.compareTo(second) > 0 && second.compareTo(first) < 0);
    }

    /**
     * Builds a bare expense for one user (null for a personal one), with the given date and a
     * value of 10.
     */
    private static Expense expense(String userId, long date) {
        Expense expense = new Expense();
        expense.setUserId(userId);
        expense.setDate(date);
        expense.setValue(10);
        return expense;
    }

    private int save(Expense expense) throws InterruptedException {
        // The AtomicReference carries the result code from the callback to this thread; null means
        // no answer yet.
        AtomicReference<Integer> result = new AtomicReference<>();
        manager.save(expense, app, (resultCode, extras) -> result.set(resultCode));
        waitFor(() -> result.get() != null);
        // waitFor has already asserted that the result arrived, so unboxing here never meets null.
        return result.get();
    }

    private List<Expense> localExpenses(String login) throws InterruptedException {
        return load(callback -> manager.getLocalExpenses(login, app, callback));
    }

    @SuppressWarnings("unchecked")
    private static List<Expense> load(Consumer<Manager.Callback> call) throws InterruptedException {
        // Only the extras Bundle is kept; the result code is ignored.
        AtomicReference<Bundle> extras = new AtomicReference<>();
        call.accept((resultCode, data) -> extras.set(data));
        waitFor(() -> extras.get() != null);
        // The list sits in the extras as a Serializable under this key, hence the unchecked cast.
        return (ArrayList<Expense>) extras.get().getSerializable("br.com.argo.expense.EXTRA_ITEMS");
    }

    // The managers work on their own threads and answer on the main looper.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 seconds, idling the main looper each round so
        // callbacks posted there run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never turned true within that time.
        assertTrue(done.getAsBoolean());
    }
}
