/*
 * Robolectric tests of the rules that ExpenseActivity and HomeActivity enforce: validation, the
 * money field, the date picker and how the timeline groups expenses by day. Most tests open the
 * screen through ExpenseTest.open, which waits for the loading layout to disappear. Validation
 * cases call isExpenseValid directly on hand-built Expense objects and then read the newest toast
 * or alert dialog. Each case starts from valid() and changes a single field, so the expected
 * message can only come from that field. All tests share the ExpenseDatabase singleton and the
 * DataHelper settings of the Robolectric application.
 */
package br.com.gardatix.tms.expense;

import static br.com.gardatix.tms.expense.ExpenseTest.open;
import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.TimelineItem;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.modules.home.HomeActivity;
import br.com.gardatix.tms.utils.FormatterUtil;

/** The rules the expense jobs rest on: each validation message, the money field, the date picker, days in the timeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ExpenseRulesTest {

    /**
     * Robolectric's application, used to resolve expected strings and to reach ExpenseDatabase and
     * DataHelper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachInvalidFieldOfAnExpenseIsRefusedWithItsMessage() throws Exception {
        // A new-expense screen is enough here because isExpenseValid is handed Expense objects
        // directly, so nothing typed on the form takes part.
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));
        // A null expense and an expense without a guid both expect the same error_msg_expense_null
        // message.
        refused(screen, null, R.string.error_msg_expense_null);
        // valid() never sets a guid, so the test expects new Expense() to supply one; clearing it
        // must produce the null-expense message.
        Expense noGuid = valid();
        noGuid.setGuid(null);
        refused(screen, noGuid, R.string.error_msg_expense_null);
        Expense zero = valid();
        zero.setValue(0);
        refused(screen, zero, R.string.error_msg_expense_value);
        Expense shortCurrency = valid();
        // "R$" is two characters where the baseline "BRL" has three, and the test expects this
        // shorter code to be refused with the currency message.
        shortCurrency.setCurrency("R$");
        refused(screen, shortCurrency, R.string.error_msg_expense_currency);
        Expense noDate = valid();
        // A date of 0 counts as missing.
        noDate.setDate(0);
        refused(screen, noDate, R.string.error_msg_expense_date);
        Expense shortText = valid();
        // "Taxi" has 4 characters where the baseline has 17; too short and too long share the
        // message_enter_description message.
        shortText.setDescription("Taxi");
        refused(screen, shortText, R.string.message_enter_description);
        Expense longText = valid();
        // new char[256] holds 256 NUL characters, and replace turns them into 256 'a's, so a
        // 256-character description is expected to be refused.
        longText.setDescription(new String(new char[256]).replace('\0', 'a'));
        refused(screen, longText, R.string.message_enter_description);
        // The untouched baseline passes, which shows each refusal above came from its single
        // changed field.
        assertTrue(screen.isExpenseValid(valid()));
    }

    @Test
    public void aCorporateExpenseNeedsACategoryAnAllowedCurrencyAndTheMandatoryReceipt() throws Exception {
        // Logs in as "maria"; the category and currency rows below carry the same user id.
        TestBackend.logIn(app, "maria");
        Category withReceipt = new Category("cat-hosp", "Hospedagem", "maria");
        // A category with a mandatory receipt makes the missing receipt the last thing left to
        // fail once category and currency are fixed.
        withReceipt.setComprovanteObrigatorio(true);
        ExpenseDatabase.getInstance(app).insert(withReceipt);
        ExpenseDatabase.getInstance(app).insert(new Currency("BRL", "maria"));
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));

        // The same object is fixed one step at a time, so each message appears only after the
        // earlier checks pass: first category, then currency, then receipt.
        Expense corporate = valid();
        corporate.setCorporate(true);
        refused(screen, corporate, R.string.message_enter_category);
        corporate.setCategory(withReceipt);
        corporate.setCurrency("USD");
        // Only BRL is stored for this user, so USD is refused as an invalid currency rather than
        // as a malformed one.
        refused(screen, corporate, R.string.error_msg_expense_currency_invalid);
        corporate.setCurrency("BRL");
        refused(screen, corporate, R.string.toast_mandatory_receipt);
    }

    @Test
    public void anImageReceiptUnderTheGiadigPolicyNeedsItsMetadata() throws Exception {
        DataHelper dataHelper = new DataHelper(app);
        // The GIADIG policy plus the permission flag set up the case where an image receipt needs
        // metadata.
        dataHelper.setPolitics(new HashSet<>(Arrays.asList("GIADIG")));
        dataHelper.setPermiteGiadig(true);
        // Stored with no category, in BRL, with a value of 80.
        Expense expense = storeExpense(app, "BRL", 80, null, time(2026, Calendar.MAY, 5, 20, 0), "Jantar de trabalho");
        // The ".jpg" extension makes this an image receipt, which is the kind the policy checks.
        ReceiptPicture receipt = new ReceiptPicture("receipt-giadig", ".jpg");
        receipt.setIsattached(true);
        receipt.setExpenseGuid(expense.getGuid());
        ExpenseDatabase.getInstance(app).insert(receipt);
        expense.setReceiptPicture(receipt);
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_EXPENSE", expense));

        // This refusal is shown as an alert dialog with warning_save_expense, not as a toast, so
        // the helper refused() can't be used.
        assertFalse(screen.isExpenseValid(expense));
        assertEquals(app.getString(R.string.warning_save_expense), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // All four fields (subject, issuer, document type, location) are filled before the expense
        // is expected to pass.
        expense.setSubject("Jantar");
        expense.setIssuer("Restaurante");
        expense.setDocumentType("NFC-e");
        expense.setLocation("Sao Paulo");
        assertTrue(screen.isExpenseValid(expense));
    }

    @Test
    public void theValueFieldTakesDigitsAsCentsAndSavesTheSameAmount() throws Exception {
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));
        // The expected text is formatCurrency(123.45), so each typed digit shifts in as a cent: 1
        // gives 0.01, then 0.12, 1.23, 12.34 and finally 123.45.
        for (String typed : new String[]{"1", "2", "3", "4", "5"})
            screen.editTextValue.append(typed);

        assertEquals(FormatterUtil.formatCurrency(123.45), screen.editTextValue.getText().toString());
        assertEquals(123.45, screen.captureExpenseData().getValue(), 0.0001);
        // Formatted text, thousands separators included, is expected to parse back to 1234567.8
        // without changing.
        screen.editTextValue.setText(FormatterUtil.formatCurrency(1234567.8));
        assertEquals(1234567.8, screen.captureExpenseData().getValue(), 0.0001);
    }

    @Test
    public void typedInputSurvivesACancelledFilePicker() throws Exception {
        // The image permission is granted before the screen is built, and the file-picker path is
        // taken with it in place.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        // Built through a controller instead of open() because the test must pause, stop and
        // restart the activity around the picker.
        ActivityController<ExpenseActivity> controller = Robolectric.buildActivity(ExpenseActivity.class,
                new Intent(app, ExpenseActivity.class).putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true)).setup();
        ExpenseActivity screen = controller.get();
        waitFor(() -> screen.loadingLayout.getVisibility() == android.view.View.GONE);
        // As digits in cents, "990" stands for 9.90, which is the amount checked after the round
        // trip.
        screen.editTextValue.setText("990");

        screen.attachFile.performClick();
        // The "files" option of the attach dialog starts a chooser; the started intent is captured
        // so a result can be sent back to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.files).performClick();
        Intent chooser = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        // Stopping the activity mimics leaving for the picker; the cancelled result arrives while
        // it is stopped, and restart/resume brings it back.
        controller.pause().stop();
        org.robolectric.Shadows.shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_CANCELED, null);
        controller.restart().resume();

        assertEquals(FormatterUtil.formatCurrency(9.9), screen.editTextValue.getText().toString());
    }

    @Test
    public void theDatePickerRefusesAFutureDayAndTakesAPastOne() throws Exception {
        ExpenseActivity screen = open(new Intent().putExtra("br.com.argo.expense.EXTRA_IS_NEW_EXPENSE", true));
        TextView date = screen.textViewDate;
        // Today's date text is kept so the test can show that a refused pick leaves it as it was.
        String today = date.getText().toString();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        date.performClick();
        // Tomorrow is in the future, so the screen is expected to show message_invalid_data and
        // keep the old date.
        pick(tomorrow);
        assertEquals(app.getString(R.string.message_invalid_data), ShadowToast.getTextOfLatestToast());
        assertEquals(today, date.getText().toString());

        date.performClick();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // A day one year back is accepted, shown in the field and carried into the captured
        // expense.
        pick(lastYear);
        assertEquals(FormatterUtil.formatDate(lastYear.getTimeInMillis()), date.getText().toString());
        // Only the formatted dates are compared, because the captured millis may differ from
        // lastYear in time of day.
        assertEquals(FormatterUtil.formatDate(lastYear.getTimeInMillis()), FormatterUtil.formatDate(screen.captureExpenseData().getDate()));
    }

    @Test
    public void theTimelineMakesOneGroupPerCalendarDayNewestFirst() throws Exception {
        // First use is switched off before HomeActivity is built.
        new DataHelper(app).setFirstUse(false);
        // The three times sit on day edges (00:05 and 23:55 on June 1, 23:59 on May 31), so
        // grouping by calendar day gives two groups, even though the last two are only four
        // minutes apart.
        storeExpense(app, "BRL", 1, null, time(2026, Calendar.JUNE, 1, 0, 5), "Cafe da manha");
        storeExpense(app, "BRL", 2, null, time(2026, Calendar.JUNE, 1, 23, 55), "Taxi da noite");
        storeExpense(app, "BRL", 3, null, time(2026, Calendar.MAY, 31, 23, 59), "Hotel");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The adapter is set after the data loads, so the test waits for it before reading.
        waitFor(() -> home.timelineFragment.getAdapter() != null);

        List<TimelineItem> days = home.timelineFragment.getAdapter().getParentItemList();
        assertEquals(2, days.size());
        // Noon on June 1 is used only to get that day's formatted date; the newest day comes
        // first.
        assertEquals(FormatterUtil.formatDate(time(2026, Calendar.JUNE, 1, 12, 0)), days.get(0).getDate());
        // Inside a day the 23:55 expense comes before the 00:05 one, so the newest entry is also
        // listed first within its group.
        assertEquals("Taxi da noite", days.get(0).getExpenses().get(0).getDescription());
        assertEquals(2, days.get(0).getExpenses().size());
        assertEquals(1, days.get(1).getExpenses().size());
    }

    /**
     * Idles the main looper so the dialog opened by the preceding click exists, then sets year,
     * zero-based Calendar.MONTH and day on its picker; the tests read the screen's reaction
     * without pressing any dialog button.
     */
    private void pick(Calendar day) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A personal expense that passes every check: value 10, "BRL" and a 17-character description.
     * No guid or date is set; the test's final check expects both to come from new Expense().
     */
    private static Expense valid() {
        Expense expense = new Expense();
        expense.setValue(10);
        expense.setCurrency("BRL");
        expense.setDescription("Taxi ao aeroporto");
        return expense;
    }

    /**
     * Asserts the refusal and compares the newest toast with the expected message, so each refused
     * case must show its own toast.
     */
    private void refused(ExpenseActivity screen, Expense expense, int message) {
        assertFalse(screen.isExpenseValid(expense));
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Local helper because this file does not statically import Shadows.shadowOf; it returns the
     * shadow used to read an alert dialog's message.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
