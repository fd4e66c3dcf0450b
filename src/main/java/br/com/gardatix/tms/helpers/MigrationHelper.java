/*
 * Moves the data from the older expense store into ExpenseDatabase after refreshing the user's
 * data from the server. migrateOldData copies the stored login and URLs into a DataHelper and
 * starts a chain of tasks. The chain downloads user data, then currencies, then itineraries, and
 * then makes the local copy, each step started from the previous task's callback. A failed user or
 * currency download ends the chain with onFinish(false). The itinerary result is not checked, so
 * the copy runs either way.
 */
package br.com.gardatix.tms.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.GetCurrenciesTask;
import br.com.gardatix.argomobile.tasks.GetUserDataTask;
import br.com.gardatix.argomobile.tasks.ListItinerariesTask;
import br.com.gardatix.oldtms.entities.Expense;
import br.com.gardatix.oldtms.entities.ExpenseType;
import br.com.gardatix.oldtms.managers.DataManager;
import br.com.gardatix.oldtms.managers.DatabaseManager;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.FilesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MigrationHelper {

    /**
     * State shared by the chained steps; it is set in migrateOldData, so every other method
     * depends on that call having run first.
     */
    DataManager dataManager;
    DatabaseManager databaseManager;
    ExpenseDatabase database;
    DataHelper dataHelper;
    Callback callback;

    public interface Callback {
        void onFinish(boolean success);
    }

    public MigrationHelper() {
    }

    /**
     * The callback is stored before anything starts, because each later step reports through this
     * field rather than through a parameter.
     */
    public void migrateOldData(final Context context, Callback onFinish) {

        this.callback = onFinish;
        databaseManager = new DatabaseManager(context);
        dataHelper = new DataHelper(context);
        dataManager = new DataManager();

        // Credentials and URLs are read from the older store; the login set here is the argument
        // passed later to the currency and itinerary tasks.
        dataHelper.setUrlAgencia(dataManager.getAgencyURL(context));
        dataHelper.setUrlCliente(dataManager.getClientURL(context));
        dataHelper.setToken(dataManager.getLoggedUserPassword(context));
        dataHelper.setLogin(dataManager.getLoggedUser(context));

        downloadUser(context);

    }

    private void downloadUser(final Context context) {
        new GetUserDataTask(context, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String error, Bundle data) {
                if(error != null) {
                    callback.onFinish(false);
                } else {
                    downloadCurrencies(context);
                }

                return null;
            }
        }).execute();
    }

    private void downloadCurrencies(final Context context) {
        new GetCurrenciesTask(context, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String error, Bundle data) {
                if(error != null) {
                    callback.onFinish(false);
                } else {
                    downloadSolicitacoes(context);
                }

                return null;
            }
        }).execute(dataHelper.getLogin());
    }

    private void downloadSolicitacoes(final Context context) {

        new ListItinerariesTask(context, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String error, Bundle data) {

                Log.e("ARGO_MOBILE", "Solicitações recuperadas---------------------------------------------------");

                migrateData(context);

                return null;
            }
        }).execute(dataHelper.getLogin(), "FORCE");

    }

    private void migrateData(final Context context) {

        database = ExpenseDatabase.getInstance(context);

        String enterprise = dataManager.getLoggedEnterprise(context);
        String user = dataHelper.getLogin();
        // GUIDs of the categories actually copied. An expense keeps its category only when its
        // type id is in this list, so no expense points at a category of another enterprise.
        ArrayList<String> types = new ArrayList<>();

        // Each table is copied in its own try, both in one transaction: a failure in either is
        // reported and undoes both, so the next start copies again without duplicating rows.
        boolean success = true;
        // database.insert calls getWritableDatabase, which returns the same connection, so every
        // insert below joins the transaction started here.
        database.getWritableDatabase().beginTransaction();
        try {
            Cursor c = databaseManager.select(false,
                    "expense_types",
                    ExpenseType.ALL_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            while (c.moveToNext()) {
                ExpenseType expenseType = new ExpenseType();
                expenseType.setFromCursor(c);

                // Only types belonging to the logged-in enterprise become categories; types with
                // no enterprise are dropped.
                if (expenseType.getEnterprise() != null
                        && expenseType.getEnterprise().equals(enterprise)) {
                    types.add(expenseType.getExtId());

                    Category category = new Category();
                    category.setGuid(expenseType.getExtId());
                    category.setName(expenseType.getName());
                    category.setUserId(user);

                    database.insert(category);
                }
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        try {
            Cursor c = databaseManager.select(false,
                    "expenses",
                    Expense.ALL_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            while (c.moveToNext()) {
                Expense oldExpense = new Expense();
                oldExpense.setFromCursor(c);

                br.com.gardatix.tms.models.Expense expense = new br.com.gardatix.tms.models.Expense();
                expense.setRefundable(oldExpense.isReembolsado());
                expense.setUserId(user);
                // The old external id becomes the GUID when it has at least two characters;
                // otherwise a random UUID is used. For example, an id of "7" or null gets a fresh
                // UUID, while COL_EXT_GUID still stores the old value.
                expense.setGuid((oldExpense.getExternalId() != null && oldExpense.getExternalId().length() > 1) ? oldExpense.getExternalId() : UUID.randomUUID().toString());
                expense.setExtGuid(oldExpense.getExternalId());
                expense.setCorporate(true);
                // All three dates take the old expense's date in milliseconds. A null date throws,
                // and the outer catch then marks the whole migration failed and rolls it back.
                expense.setAlterDate(oldExpense.getDate().getTime());
                expense.setCreationDate(oldExpense.getDate().getTime());
                expense.setDate(oldExpense.getDate().getTime());
                expense.setValue(oldExpense.getValue());
                expense.setDescription(oldExpense.getDescr());
                expense.setCurrency(oldExpense.getMoeda());
                // Any old status above zero counts as already synced.
                expense.setSync(oldExpense.getStatus() > 0);

                // Only the category GUID is set, with an empty name.
                if (oldExpense.getTypeId() != null && types.contains(oldExpense.getTypeId()))
                    expense.setCategory(new Category(oldExpense.getTypeId(), ""));

                try {
                    // Image strings of 30 characters or fewer are not converted.
                    if (oldExpense.getImage() != null && oldExpense.getImage().length() > 30) {
                        Bitmap bitmap = BitmapsUtil.convertStringToBitmap(oldExpense.getImage());

                        // The file is named after the expense GUID. The picture row is stored and
                        // linked only when both the full file and its thumbnail were written.
                        File image = FilesUtil.createFile(expense.getGuid(), Configurations.PICTURES_EXTENSION);

                        if (BitmapsUtil.writeBitmapFile(bitmap, image) && BitmapsUtil.createBitmapThumb(image.getAbsolutePath(), Configurations.PICTURES_THUMB_WIDTH, Configurations.PICTURES_THUMB_HEIGHT)) {
                            ReceiptPicture picture = new ReceiptPicture(expense.getGuid(), Configurations.PICTURES_EXTENSION);
                            picture.setIsattached(true);
                            picture.setDate(System.currentTimeMillis());

                            database.insert(picture);

                            expense.setReceiptPicture(picture);

                        }
                    }
                } catch (Exception e) {
                    // Errors are caught as well as exceptions, so a failure such as
                    // OutOfMemoryError while decoding one image drops only that picture, and the
                    // expense is still inserted without it.
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

                database.insert(expense);

            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Commits only when both copies finished. databaseManager is closed in either case before
        // the caller receives the result.
        if (success) database.getWritableDatabase().setTransactionSuccessful();
        database.getWritableDatabase().endTransaction();
        databaseManager.close();
        callback.onFinish(success);
    }
}
