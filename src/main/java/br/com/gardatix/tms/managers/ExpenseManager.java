/*
 * Keeps expense records in a local database, builds totals from them for charts, and exchanges
 * them with a remote web service. Each public method except verifySyncedExpenses starts its own
 * Thread and returns at once, then passes a result code (Activity.RESULT_OK or RESULT_FIRST_USER)
 * and a Bundle of extras to the caller's Callback through returnOnMainThread. Rows read from the
 * database go through getExpenseData, which swaps each guid-only reference for its stored row.
 * getMyLastExpenses chains the other methods: it matches server rows to local synced rows, then
 * deletes the synced rows the server no longer lists, and only in that delete's callback saves the
 * matched ones.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.ReportExpense;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.DateUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so calls share nothing here beyond what getDatabase(context)
 * returns; each asynchronous call runs on a fresh thread and no two calls are ordered against each
 * other.
 */
public class ExpenseManager extends Manager {

    /**
     * Fills in the expense in place: for each of vendor, category, receipt, payment method and
     * route that carries a guid, the reference is replaced by the row selectFirstWhere finds under
     * COL_GUID, using the current object as the type template. A reference whose guid has no
     * stored row is overwritten with whatever the lookup returns for no match.
     */
    private void getExpenseData(final Expense expense, Context context) {
        if (expense.getVendor() != null && expense.getVendor().getGuid() != null)
            expense.setVendor(getDatabase(context).selectFirstWhere(expense.getVendor(), "COL_GUID=?", new String[]{expense.getVendor().getGuid()}));

        if (expense.getCategory() != null && expense.getCategory().getGuid() != null)
            expense.setCategory(getDatabase(context).selectFirstWhere(expense.getCategory(), "COL_GUID=?", new String[]{expense.getCategory().getGuid()}));

        if (expense.getReceiptPicture() != null && expense.getReceiptPicture().getGuid() != null)
            expense.setReceiptPicture(getDatabase(context).selectFirstWhere(expense.getReceiptPicture(), "COL_GUID=?", new String[]{expense.getReceiptPicture().getGuid()}));

        if (expense.getPaymentMethod() != null && expense.getPaymentMethod().getGuid() != null)
            expense.setPaymentMethod(getDatabase(context).selectFirstWhere(expense.getPaymentMethod(), "COL_GUID=?", new String[]{expense.getPaymentMethod().getGuid()}));

        if (expense.getRoute() != null && expense.getRoute().getGuid() != null)
            expense.setRoute(getDatabase(context).selectFirstWhere(expense.getRoute(), "COL_GUID=?", new String[]{expense.getRoute().getGuid()}));

        // One ReportExpense row pointing at this expense's guid is enough to flag it attached; the
        // flag is only ever set to true here, never cleared.
        if (getDatabase(context).selectFirstWhere(new ReportExpense(), "COL_EXPENSE_GUID=?", new String[]{expense.getGuid()}) != null) {
            expense.setIsAttached(true);
        }
    }

    /**
     * Finds the local copy of a server expense by owner and external guid; an empty or null user
     * id or guid skips the query and yields null, as does a missing row. A found row comes back
     * already resolved by getExpenseData.
     */
    private Expense getSyncedExpenseById(String userId, String expenseExtGuid, Context context) {
        Expense expense = null;

        if (userId != null && !userId.isEmpty() && expenseExtGuid != null && !expenseExtGuid.isEmpty()) {
            expense = getDatabase(context)
                    .selectFirstWhere(new Expense(), "COL_USER_ID=? AND COL_EXT_GUID=?", new String[]{userId, expenseExtGuid});
        }

        if (expense != null) {
            getExpenseData(expense, context);
            return expense;
        }
        return null;
    }

    /**
     * Verifies if the user has any synced expenses
     */
    public boolean verifySyncedExpenses(String userId, Context context){
        // Runs synchronously on the caller's thread, unlike the other public methods, so it should
        // not be called from the main thread if the query may be slow.
        ArrayList<Expense> expenseList = null;

        // An empty or null user id skips the query and returns false; otherwise any row of that
        // user with COL_SYNC=1 makes the result true.
        if (userId != null && userId.length() > 0) {
            expenseList = getDatabase(context).selectWhere(new Expense(), "COL_USER_ID=? AND COL_SYNC=1", new String[]{userId});
        }

        return expenseList != null && !expenseList.isEmpty();
    }

    /**
     * Insert or update an object inside the database
     */
    public void save(final Expense expense, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the expense or its guid is null, which is then reported as
                // RESULT_FIRST_USER with 0 items changed.
                long result = 0;

                // Save the item to the database
                if (expense != null && expense.getGuid() != null) {
                    // Upsert by guid: an existing row with the same COL_GUID is updated, otherwise
                    // a new row is inserted; the returned number becomes both the
                    // EXTRA_ITEMS_CHANGED value and the success test (greater than 0).
                    if (getDatabase(context).selectFirstWhere(expense, "COL_GUID=?", new String[]{expense.getGuid()}) != null) {
                        result = getDatabase(context).update(expense, "COL_GUID=?", new String[]{expense.getGuid()});
                    } else {
                        result = getDatabase(context).insert(expense);
                    }
                }

                // Report the result if needed
                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, result);
                    returnOnMainThread(callback, result > 0 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, extras);
                }
            }
        })).start();
    }

    /**
     * Same per-item upsert as save, skipping null items and items without a guid; individual
     * results are not collected, so the callback always receives RESULT_OK with no extras.
     */
    public void saveAll(final List<Expense> expenseList, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Save the expenses to the database
                for (Expense expense : expenseList) {
                    if (expense != null && expense.getGuid() != null) {
                        if (getDatabase(context).selectFirstWhere(expense, "COL_GUID=?", new String[]{expense.getGuid()}) != null) {
                            getDatabase(context).update(expense, "COL_GUID=?", new String[]{expense.getGuid()});
                        } else {
                            getDatabase(context).insert(expense);
                        }
                    }
                }

                // Report the result if needed
                if (callback != null) {
                    returnOnMainThread(callback, Activity.RESULT_OK, null);
                }
            }
        })).start();
    }

    /**
     * Delete an item from the database
     */
    public void delete(final Expense expense, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                long result = 0;

                // Nothing is deleted when the expense or its guid is null, and the callback then
                // gets RESULT_FIRST_USER with 0 items changed.
                if (expense != null && expense.getGuid() != null) {
                    // Report links are removed first so no ReportExpense row keeps pointing at the
                    // guid once the expense row is gone; only the expense delete's count decides
                    // the result code.
                    getDatabase(context).delete(new ReportExpense(), "COL_EXPENSE_GUID=?", new String[]{expense.getGuid()});
                    result = getDatabase(context).delete(expense, "COL_GUID=?", new String[]{expense.getGuid()});

                    // Blocks this worker thread until ReceiptManager signals completion, so the
                    // caller's callback normally fires after the receipt is gone too.
                    final CountDownLatch latch = new CountDownLatch(1);
                    new ReceiptManager().delete(expense.getReceiptPicture(), context, new Callback() {
                        @Override
                        public void onComplete(int resultCode, Bundle extras) {
                            latch.countDown();
                        }
                    });
                    try {
                        // The wait is capped at 5 seconds; on timeout the boolean from await is
                        // ignored and the callback still reports on the expense row alone.
                        latch.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, result);
                    returnOnMainThread(callback, result > 0 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, extras);
                }
            }
        })).start();
    }

    /**
     * Delete the expenses whose external guid is not in the given list
     */
    public void deleteAllSyncedExpensesExceptFromThisList(final List<Expense> list, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // One placeholder per external guid; for example, guids a and b give "?,?". Rows
                // without an external guid were never synced and stay, also for an empty list.
                StringBuilder guidList = new StringBuilder();
                String[] guids = new String[list.size()];
                for (int i = 0; i < guids.length; i++) {
                    guids[i] = list.get(i).getExtGuid();
                    guidList.append(i == 0 ? "?" : ",?");
                }
                // The clause has no COL_USER_ID filter, so synced rows of every user whose
                // external guid is not listed are removed.
                getDatabase(context).delete(new Expense(), "COL_EXT_GUID IS NOT NULL AND COL_EXT_GUID NOT IN (" + guidList + ")", guids);

                if (callback != null) {
                    returnOnMainThread(callback, Activity.RESULT_OK, null);
                }
            }
        })).start();
    }

    /**
     * Load all local expenses of the user and of no user
     */
    public void getLocalExpenses(final String user, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // With a user, that user's rows plus rows owned by no one are loaded; with a null
                // or empty user only ownerless rows; both newest first.
                ArrayList<Expense> expenseList = null;

                if (user != null && user.length() > 0) {
                    expenseList = getDatabase(context).selectWhere(new Expense(), "COL_USER_ID=? OR COL_USER_ID IS NULL", new String[]{user}, "COL_DATE desc");
                } else {
                    expenseList = getDatabase(context).selectWhere(new Expense(), "COL_USER_ID IS NULL", null, "COL_DATE desc");
                }

                // Attach the expense's receipt picture when it is not attached yet
                ReceiptManager receiptManager = new ReceiptManager();
                for (Expense expense : expenseList) {
                    // Receipts already linked to this expense, i.e. marked attached with this
                    // expense's guid.
                    List<ReceiptPicture> validReceipts = ExpenseDatabase.getInstance(context).selectWhere(new ReceiptPicture(),
                            "COL_IS_ATTACHED=? AND COL_EXPENSE_GUID=?", new String[]{"1", expense.getGuid()}, "COL_DATE desc");
                    // This loop runs before getExpenseData, so the receipt object checked and
                    // saved here is the one loaded with the expense row, not the resolved stored
                    // receipt.
                    if (expense.getReceiptPicture() != null) {
                        long found = validReceipts.stream().filter(receipt -> receipt.getGuid().equals(expense.getReceiptPicture().getGuid())).count();
                        // When the expense's receipt guid is not among its linked receipts, the
                        // receipt is linked to this expense and saved with no callback; adding it
                        // to validReceipts only affects this local list.
                        if (found == 0) {
                            ReceiptPicture receipt = expense.getReceiptPicture();
                            receipt.setExpenseGuid(expense.getGuid());
                            receipt.setIsattached(true);
                            validReceipts.add(receipt);
                            receiptManager.save(receipt, context, null);
                        }
                    }
                }

                for (Expense expense : expenseList) {
                    getExpenseData(expense, context);
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    // EXTRA_ITEMS_CHANGED carries the row count and EXTRA_ITEMS the resolved list
                    // itself.
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, expenseList.size());
                    extras.putSerializable(Configurations.EXTRA_ITEMS, expenseList);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        })).start();
    }

    /**
     * Load the user's expenses for the given request number
     */
    public void getLocalOSExpenses(final int nroSolic, final String user, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a user nothing is queried and the callback is never invoked, so callers
                // must not wait on it in that case.
                if (user != null && user.length() > 0) {
                    // The request number is bound as text through String.valueOf; rows of other
                    // users with the same number are excluded.
                    ArrayList<Expense> expenseList = getDatabase(context).selectWhere(new Expense(), "COL_USER_ID=? AND COL_NRO_SOLIC=?", new String[]{user, String.valueOf(nroSolic)}, "COL_DATE desc");

                    for (Expense expense : expenseList) {
                        getExpenseData(expense, context);
                    }

                    if (callback != null) {
                        Bundle extras = new Bundle();
                        extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, expenseList.size());
                        extras.putSerializable(Configurations.EXTRA_ITEMS, expenseList);
                        returnOnMainThread(callback, Activity.RESULT_OK, extras);
                    }
                }
            }
        })).start();
    }

    /**
     * Get all local expenses without receipt pictures
     */
    public void getLocalExpensesWithoutReceipts(final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Matches rows whose receipt guid is null or empty, for every user, newest first.
                ArrayList<Expense> expenseList = getDatabase(context)
                        .selectWhere(new Expense(), "COL_RECEIPT_PICTURE_GUID is null or COL_RECEIPT_PICTURE_GUID=?", new String[]{""}, "COL_DATE desc");

                for (Expense expense : expenseList) {
                    getExpenseData(expense, context);
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, expenseList.size());
                    extras.putSerializable(Configurations.EXTRA_ITEMS, expenseList);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        })).start();
    }

    /**
     * Get all expenses categorized
     */
    public void getLocalExpensesCategorized(final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads every expense of every user, newest first, so each category's list keeps
                // that order.
                ArrayList<Expense> rawExpenseList = getDatabase(context).selectWhere(new Expense(), null, null, "COL_DATE desc");
                HashMap<Category, ArrayList<Expense>> expensesByCategory = new HashMap<>();

                // A single default instance is shared by all uncategorized expenses so they land
                // under one map key whatever Category's equality rules are.
                Category defaultCategory = new Category(context.getString(R.string.item_uncategorized));
                for (Expense expense : rawExpenseList) {
                    getExpenseData(expense, context);
                    // A category that is null, or has a null or empty name after resolution,
                    // counts as uncategorized.
                    if (expense.getCategory() == null || expense.getCategory().getName() == null || expense.getCategory().getName().length() == 0) {
                        expense.setCategory(defaultCategory);
                    }

                    // Grouping uses Category's equals and hashCode; two category objects from
                    // separate lookups share a list only if those methods treat them as equal.
                    if (expensesByCategory.containsKey(expense.getCategory())) {
                        expensesByCategory.get(expense.getCategory()).add(expense);
                    } else {
                        expensesByCategory.put(expense.getCategory(), new ArrayList<Expense>());
                        expensesByCategory.get(expense.getCategory()).add(expense);
                    }
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putSerializable(Configurations.EXTRA_ITEMS, expensesByCategory);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        })).start();
    }

    /**
     * Get the expense totals per category name, with the category colors
     */
    public void getLocalExpensesValuesCategorized(final long dateFrom, final long dateTo, final String currency, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String whereClause = null;
                List<String> params = new ArrayList<>();

                // A bound of 0 or less means no bound; for example dateFrom 1000, dateTo 0 and
                // currency BRL give "COL_DATE >= ? AND COL_CURRENCY = ?" with parameters 1000 and
                // BRL.
                if (dateFrom > 0 && dateTo > 0) {
                    params.add(String.valueOf(dateFrom));
                    params.add(String.valueOf(dateTo));
                    whereClause = "COL_DATE >= ? AND COL_DATE <= ?";
                } else if (dateFrom > 0) {
                    params.add(String.valueOf(dateFrom));
                    whereClause = "COL_DATE >= ?";
                } else if (dateTo > 0) {
                    params.add(String.valueOf(dateTo));
                    whereClause = "COL_DATE <= ?";
                }

                if (currency != null) {
                    whereClause = whereClause == null ? "COL_CURRENCY = ?" : whereClause + " AND COL_CURRENCY = ?";
                    params.add(currency);
                }

                // Stays null when no filter applies, which goes with the null where clause so the
                // query reads all rows.
                String[] whereParams = null;
                if (params.size() > 0) {
                    whereParams = new String[params.size()];
                    for (int i = 0; i < params.size(); i++) {
                        whereParams[i] = params.get(i);
                    }
                }

                // Ascending date order means categories appear in the map in the order of their
                // earliest expense.
                ArrayList<Expense> rawExpenseList = getDatabase(context).selectWhere(new Expense(), whereClause, whereParams, "COL_DATE");
                // Totals are keyed by category name, so two categories with the same name are
                // merged; the LinkedHashMap keeps first-seen order so the colors list lines up
                // with the keys.
                HashMap<String, Double> categoryTotals = new LinkedHashMap<>();
                ArrayList<Integer> colors = new ArrayList<>();

                // The fallback has a random guid and the grafite color so uncategorized totals
                // still get a chart color.
                Category defaultCategory = new Category(UUID.randomUUID().toString(), context.getString(R.string.item_uncategorized), "", Configurations.COLOR_STRING_GRAFITE);
                for (Expense expense : rawExpenseList) {
                    getExpenseData(expense, context);
                    if (expense.getCategory() == null || expense.getCategory().getName() == null || expense.getCategory().getName().length() == 0) {
                        expense.setCategory(defaultCategory);
                    }

                    // Adds the value to an existing total; for example expenses of 10.0 and 5.5 in
                    // one category give 15.5.
                    if (categoryTotals.containsKey(expense.getCategory().getName())) {
                        categoryTotals.put(expense.getCategory().getName(), categoryTotals.get(expense.getCategory().getName()) + expense.getValue());
                    } else {
                        categoryTotals.put(expense.getCategory().getName(), expense.getValue());
                        // A color is appended only when a name is first seen, so colors.get(i)
                        // belongs to the i-th key; the category's color string must be accepted by
                        // Color.parseColor.
                        colors.add(Color.parseColor(expense.getCategory().getColor()));
                    }
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putSerializable(Configurations.EXTRA_ITEMS, categoryTotals);
                    extras.putSerializable(Configurations.EXTRA_ITEMS_COLORS, colors);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        })).start();
    }

    /**
     * Get the expense totals per month, for at most 12 months
     */
    public void getLocalExpensesEvolution(final long dateFrom, final long dateTo, final String currency, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String whereClause = null;
                List<String> params = new ArrayList<>();

                if (dateFrom > 0 && dateTo > 0) {
                    params.add(String.valueOf(dateFrom));
                    params.add(String.valueOf(dateTo));
                    whereClause = "COL_DATE >= ? AND COL_DATE <= ?";
                } else if (dateFrom > 0) {
                    params.add(String.valueOf(dateFrom));
                    whereClause = "COL_DATE >= ?";
                } else if (dateTo > 0) {
                    params.add(String.valueOf(dateTo));
                    whereClause = "COL_DATE <= ?";
                }

                if (currency != null) {
                    whereClause = whereClause == null ? "COL_CURRENCY = ?" : whereClause + " AND COL_CURRENCY = ?";
                    params.add(currency);
                }

                String[] whereParams = null;
                if (params.size() > 0) {
                    whereParams = new String[params.size()];
                    for (int i = 0; i < params.size(); i++) {
                        whereParams[i] = params.get(i);
                    }
                }

                ArrayList<Expense> rawExpenseList = getDatabase(context).selectWhere(new Expense(), whereClause, whereParams, "COL_DATE");
                LinkedHashMap<String, Double> monthlyTotals = new LinkedHashMap<>();

                // The Calendar uses the default time zone and locale, so month keys depend on the
                // device settings.
                Calendar calendar = Calendar.getInstance();
                for (Expense expense : rawExpenseList) {
                    calendar.setTimeInMillis(expense.getDate());
                    // Key is the locale's short month name, a hyphen and the year; expenses of the
                    // same month and year add into one entry.
                    String key = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-" + calendar.get(Calendar.YEAR);

                    // Rows arrive in ascending date order, so keys are chronological and the first
                    // 12 distinct months are kept; a thirteenth month's expenses are skipped while
                    // earlier months keep accumulating.
                    if (monthlyTotals.containsKey(key)) {
                        monthlyTotals.put(key, monthlyTotals.get(key) + expense.getValue());
                    } else if (monthlyTotals.size() < 12) {
                        monthlyTotals.put(key, expense.getValue());
                    }
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putSerializable(Configurations.EXTRA_ITEMS, monthlyTotals);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        })).start();
    }

    /**
     * Get all currencies used by the local expenses
     */
    public void getLocalExpensesCurrencies(final long dateFrom, final long dateTo, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // GROUP BY COL_CURRENCY yields one row per distinct currency across the whole
                // table, with null currencies forming one group, so each currency appears once in
                // the list.
                ArrayList<Expense> expenseList = getDatabase(context).selectRaw(new Expense(), "SELECT * FROM EXPENSES GROUP BY COL_CURRENCY", null);
                ArrayList<String> currencyList = new ArrayList<>();
                for (Expense expense : expenseList) {
                    currencyList.add(expense.getCurrency());
                }

                if (callback != null) {
                    Bundle extras = new Bundle();
                    extras.putSerializable(Configurations.EXTRA_ITEMS, currencyList);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        })).start();
    }

    /**
     * Send expense to the online repository
     */
    public void syncExpense(final Expense expense, final List<ReceiptPicture> receipts, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle extras = null;
                    WebServiceHelper helper = new WebServiceHelper(context);
                    JSONObject params = new JSONObject();
                    // The expense must have a category; a null one throws into the outer catch,
                    // which reports RESULT_FIRST_USER with the exception in BUNDLE_ERROR.
                    params.put("DespesaId", expense.getCategory().getGuid());
                    params.put("Descricao", expense.getDescription());
                    params.put("DataDespesa", DateUtils.formatIsoDateTime(expense.getDate()));
                    params.put("DataDespesaAutoPreenchido", DateUtils.formatIsoDateTime(expense.getDateAutoComplete()));
                    params.put("Valor", expense.getValue());
                    params.put("ValorAutoPreenchido", expense.getValueAutoComplete());
                    params.put("Quantidade", "1");
                    params.put("Reembolsado", String.valueOf(expense.isRefundable()));
                    params.put("Moeda", expense.getCurrency());
                    params.put("NroNotaFiscal", expense.getInvoiceNumber());
                    params.put("NroNotaFiscalAutoPreenchido", expense.getInvoiceNumberAutoComplete());
                    if (expense.hasMetadados()) {
                        JSONObject metadados = new JSONObject();
                        metadados.put("Assunto", expense.getSubject());
                        metadados.put("Emissor", expense.getIssuer());
                        metadados.put("Localidade", expense.getLocation());
                        metadados.put("TipoDocumento", expense.getDocumentType());
                        // Coordinates are sent as strings built by concatenation, not as JSON
                        // numbers.
                        metadados.put("Latitude", "" + expense.getLatitude());
                        metadados.put("Longitude", "" + expense.getLongitude());
                        params.put("Metadados", metadados);
                    }
                    if (expense.getNroSol() > 0) {
                        params.put("nroSolic", expense.getNroSol());
                    }
                    // A receipt with a non-empty guid marks the expense as proven; the image file
                    // named by the receipt's file name is read from the storage folder and sent as
                    // text from BitmapsUtil.
                    if (expense.getReceiptPicture() != null && expense.getReceiptPicture().getGuid() != null && expense.getReceiptPicture().getGuid().length() > 0) {
                        params.put("Comprovado", "true");
                        try {
                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + expense.getReceiptPicture().getFileName());
                            String base64Data = BitmapsUtil.convertBitmapToString(bitmap);
                            params.put("Imagem", base64Data);
                            params.put("NomeImagem", expense.getReceiptPicture().getFileName());
                        } catch (OutOfMemoryError err) {
                            err.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        params.put("Comprovado", "false");
                    }

                    // A route is sent only when its guid is longer than 2 characters.
                    if (expense.getRoute() != null && expense.getRoute().getGuid() != null && expense.getRoute().getGuid().length() > 2) {
                        // A duration of 0 is replaced by 1000 on the route object itself, so the
                        // caller's expense keeps the changed value.
                        if (expense.getRoute().getDuration() == 0)
                            expense.getRoute().setDuration(1000);

                        JSONObject percurso = new JSONObject();
                        percurso.put("percursoId", expense.getRoute().getGuid());
                        // Distance is multiplied by 1000 before sending; for example 2.5 is sent
                        // as 2500.0.
                        percurso.put("distancia", expense.getRoute().getDistance() * 1000.0);
                        percurso.put("duracao", expense.getRoute().getDuration());
                        percurso.put("precoUnidade", expense.getRoute().getKmvalue());
                        percurso.put("polyline", expense.getRoute().getPolyline());
                        percurso.put("dataInicial", DateUtils.formatIsoDateTime(expense.getRoute().getStartdate()));
                        percurso.put("dataFinal", DateUtils.formatIsoDateTime(expense.getRoute().getEnddate()));
                        percurso.put("enderecoOrigem", expense.getRoute().getStartaddress());
                        percurso.put("enderecoDestino", expense.getRoute().getEndaddress());
                        percurso.put("unidadeMedida", expense.getRoute().getUnits());
                        params.put("percurso", percurso);
                    }

                    Response result = helper.callPost("despesasNovo", params.toString());

                    // Success means a non-null response with status 200 through 205 (HTTP_OK to
                    // HTTP_RESET).
                    if (result != null && (result.code() >= HttpURLConnection.HTTP_OK && result.code() <= HttpURLConnection.HTTP_RESET)) {
                        extras = new Bundle();
                        String resultStr = result.body().string();
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // The server's TransacaoMobileId is required; a missing key throws
                        // JSONException, which lands in the outer catch.
                        String expenseExternalGuid = jsonObject.getString("TransacaoMobileId");
                        if (expense.hasMetadados()) {
                            int status = jsonObject.getInt("StatusGiadigId");
                            expense.setExtGuid(expenseExternalGuid);
                            // Only statuses 1 and 2 are stored, any other value is stored as 0,
                            // while the extras carry the raw status the server sent.
                            if (status == 1 || status == 2) {
                                expense.setStatusGiadig(status);
                            } else {
                                expense.setStatusGiadig(0);
                            }
                            extras.putInt("statusGiadig", status);
                        }

                        expense.setExtGuid(expenseExternalGuid);
                        expense.setSync(true);
                        // Persisting the external guid and sync flag is what later lets
                        // getSyncedExpenseById and verifySyncedExpenses find this row.
                        getDatabase(context).update(expense, "COL_GUID=?", new String[]{expense.getGuid()});
                    } else {
                        extras = new Bundle();
                        extras.putSerializable("BUNDLE_ERROR", new Exception("sync_error"));
                        extras.putInt("BUNDLE_STATUS_CODE", result.code());
                    }

                    // Recomputes the same success test as above to choose the result code.
                    returnOnMainThread(callback, result != null && (result.code() >= HttpURLConnection.HTTP_OK && result.code() <= HttpURLConnection.HTTP_RESET) ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, extras);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle extras = new Bundle();
                    extras.putSerializable("BUNDLE_ERROR", e);
                    returnOnMainThread(callback, Activity.RESULT_FIRST_USER, extras);
                }
            }
        })).start();
    }

    /**
     * UPDATE expense to the online repository
     */
    public void updateExpense(final Expense expense, final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as failure and is switched to RESULT_OK only after a success status and a
                // parsed body, so any exception leaves the failure code.
                int result = Activity.RESULT_FIRST_USER;
                Bundle extras = null;
                try {
                    WebServiceHelper helper = new WebServiceHelper(context);
                    JSONObject params = new JSONObject();
                    // The server identifies the expense by the external guid saved after
                    // syncExpense, so this only makes sense for already synced expenses.
                    params.put("transacaoMobileId", expense.getExtGuid());
                    params.put("DespesaId", expense.getCategory().getGuid());
                    params.put("Descricao", expense.getDescription());
                    params.put("DataDespesa", DateUtils.formatIsoDateTime(expense.getDate()));
                    params.put("DataDespesaAutoPreenchido", DateUtils.formatIsoDateTime(expense.getDateAutoComplete()));
                    params.put("Valor", expense.getValue());
                    params.put("ValorAutoPreenchido", expense.getValueAutoComplete());
                    params.put("Quantidade", "1");
                    params.put("Reembolsado", String.valueOf(expense.isRefundable()));
                    params.put("Moeda", expense.getCurrency());
                    params.put("NroNotaFiscal", expense.getInvoiceNumber());
                    params.put("NroNotaFiscalAutoPreenchido", expense.getInvoiceNumberAutoComplete());
                    if (expense.hasMetadados()) {
                        JSONObject metadados = new JSONObject();
                        metadados.put("Assunto", expense.getSubject());
                        metadados.put("Emissor", expense.getIssuer());
                        metadados.put("Localidade", expense.getLocation());
                        metadados.put("TipoDocumento", expense.getDocumentType());
                        metadados.put("Latitude", "" + expense.getLatitude());
                        metadados.put("Longitude", "" + expense.getLongitude());
                        params.put("Metadados", metadados);
                    }
                    if (expense.getNroSol() > 0) {
                        params.put("nroSolic", expense.getNroSol());
                    }
                    if (expense.getReceiptPicture() != null && expense.getReceiptPicture().getGuid() != null && expense.getReceiptPicture().getGuid().length() > 0) {
                        params.put("Comprovado", "true");
                        try {
                            // The image path is built from the receipt guid plus
                            // PICTURES_EXTENSION, unlike syncExpense, which uses the receipt's
                            // file name.
                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + expense.getReceiptPicture().getGuid() + Configurations.PICTURES_EXTENSION);
                            String base64Data = BitmapsUtil.convertBitmapToString(bitmap);
                            params.put("Imagem", base64Data);
                            params.put("NomeImagem", expense.getReceiptPicture().getGuid() + Configurations.PICTURES_EXTENSION);
                        } catch (OutOfMemoryError err) {
                            err.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        params.put("Comprovado", "false");
                    }

                    // Unlike syncExpense, a zero route duration is sent unchanged here.
                    if (expense.getRoute() != null && expense.getRoute().getGuid() != null && expense.getRoute().getGuid().length() > 2) {
                        JSONObject percurso = new JSONObject();
                        percurso.put("percursoId", expense.getRoute().getGuid());
                        percurso.put("distancia", expense.getRoute().getDistance() * 1000.0);
                        percurso.put("duracao", expense.getRoute().getDuration());
                        percurso.put("precoUnidade", expense.getRoute().getKmvalue());
                        percurso.put("polyline", expense.getRoute().getPolyline());
                        percurso.put("dataInicial", DateUtils.formatIsoDateTime(expense.getRoute().getStartdate()));
                        percurso.put("dataFinal", DateUtils.formatIsoDateTime(expense.getRoute().getEnddate()));
                        percurso.put("enderecoOrigem", expense.getRoute().getStartaddress());
                        percurso.put("enderecoDestino", expense.getRoute().getEndaddress());
                        percurso.put("unidadeMedida", expense.getRoute().getUnits());
                        params.put("percurso", percurso);
                    }

                    Response response = helper.callPost("despesas/alterarNovo", params.toString());

                    // Same success range as syncExpense, status 200 through 205.
                    if (response != null && (response.code() >= HttpURLConnection.HTTP_OK && response.code() <= HttpURLConnection.HTTP_RESET)) {
                        // Created before parsing, so a body that fails to parse leaves an empty
                        // Bundle that still reaches the callback with RESULT_FIRST_USER.
                        extras = new Bundle();
                        String resultStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(resultStr);
                        if (expense.hasMetadados()) {
                            int status = jsonObject.getInt("StatusGiadigId");
                            // The status is stored unfiltered and only on the in-memory expense;
                            // nothing is written to the local database here.
                            expense.setStatusGiadig(status);
                            extras.putInt("statusGiadig", status);
                        }
                        result = Activity.RESULT_OK;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                returnOnMainThread(callback, result, extras);
            }
        })).start();
    }

    /**
     * Get last Expenses data for the user
     */
    public void getMyLastExpenses(final Context context, final Callback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebServiceHelper helper = new WebServiceHelper(context);

                    Response response = helper.callGet("despesas/porUsuario");
                    List<Expense> listOfExpenses = new ArrayList<>();

                    // Here any 2xx status counts as success, a wider range than the 205 cap used
                    // for posts.
                    if (response != null && (response.code() >= HttpURLConnection.HTTP_OK && response.code() <= 299)) {
                        JSONArray allExpenses = new JSONArray(response.body().string());
                        for (int i = 0; i < allExpenses.length(); i++) {
                            JSONObject jsonExpense = allExpenses.getJSONObject(i);

                            String expenseExtGuid = jsonExpense.getString("TransacaoMobileId");

                            // The value is not kept, but a missing key throws JSONException and
                            // ends the whole refresh with RESULT_FIRST_USER.
                            jsonExpense.getString("StatusGiadig");

                            // Only server entries already stored locally for the logged-in user
                            // under the same external guid are refreshed; entries with no local
                            // match are skipped.
                            Expense currentExpense = getSyncedExpenseById(new DataHelper(context).getLogin(), expenseExtGuid, context);
                            if (currentExpense != null) {
                                getExpenseData(currentExpense, context);
                                currentExpense.setExtGuid(expenseExtGuid);
                                // These fields are required and overwrite the local values; the
                                // date string goes through DateUtils.parseDate into milliseconds.
                                currentExpense.setValue(jsonExpense.getDouble("ValorTotal"));
                                currentExpense.setDate(DateUtils.parseDate(jsonExpense.getString("DataDespesa")).getTimeInMillis());
                                currentExpense.setRefundable(jsonExpense.getBoolean("Reembolsado"));
                                currentExpense.setCurrency(jsonExpense.getString("Moeda"));

                                // Optional fields are applied only when present and non-null in
                                // the JSON, otherwise the local values stay.
                                if (!jsonExpense.isNull("Descritivo")) {
                                    currentExpense.setDescription(jsonExpense.getString("Descritivo"));
                                }
                                if (!jsonExpense.isNull("DespesaId")) {
                                    String categoryGuid = jsonExpense.getString("DespesaId");
                                    // The category is replaced by the stored row with that guid,
                                    // or by the lookup's no-match result if the guid is unknown
                                    // locally.
                                    currentExpense.setCategory(getDatabase(context).selectFirstWhere(new Category(), "COL_GUID=?", new String[]{categoryGuid}));
                                }
                                if (!jsonExpense.isNull("NroSolic")) {
                                    long nroSolic = jsonExpense.getLong("NroSolic");
                                    currentExpense.setNroSol(nroSolic);
                                }
                                listOfExpenses.add(currentExpense);
                            }
                        }

                        // Remove the expenses missing from the list, then save the listed ones
                        deleteAllSyncedExpensesExceptFromThisList(listOfExpenses, context, new Callback() {
                            @Override
                            public void onComplete(int resultCode, Bundle extras) {
                                saveAll(listOfExpenses, context, new Callback() {
                                    @Override
                                    public void onComplete(int resultCode, Bundle extras) {
                                        returnOnMainThread(callback, Activity.RESULT_OK, null);
                                    }
                                });
                            }
                        });
                    } else {
                        // A null response or a non-2xx status changes nothing locally and reports
                        // RESULT_FIRST_USER.
                        returnOnMainThread(callback, Activity.RESULT_FIRST_USER, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    returnOnMainThread(callback, Activity.RESULT_FIRST_USER, null);
                }
            }
        })).start();
    }
}
