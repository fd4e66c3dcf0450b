/*
 * Supplies a user's expense categories to the callback as a serializable list under
 * Constants.EXTRA_ARRAY. strings[0] is the user id and the optional strings[1] is a company id.
 * When the stored download time is more than ten days old and a company id was passed, the task
 * fetches the list from the web service. It then saves each entry by GUID with a colour from
 * CategoriesHelper's rotation, records the time, and re-reads the list from the database. In every
 * other case it reads only from the local ExpenseDatabase.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.argomobile.helpers.CategoriesHelper;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.Category;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCategoriesTask extends ArgoTask {
    private Context context;

    public GetCategoriesTask(Context context, TaskCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        if(strings == null || strings.length < 1)
            return sendTaskResult("Invalid params", null);

        // A null user id is replaced by an empty string, so the length checks below cannot fail.
        if(strings[0] == null)
            strings[0] = "";

        // Categories are downloaded again after ten days
        DataHelper dataHelper = new DataHelper(context);
        // Constants.DAY * 10 is 864,000,000 ms. For example, a stored time eleven days old is
        // below now minus that amount, so a download runs, but only if a second parameter was
        // passed. Without one, the stale local list is loaded.
        if(dataHelper.getLastCategoriesDate() < System.currentTimeMillis() - Constants.DAY * 10 && strings.length > 1)
            return downloadCategories(strings[0], strings[1]);

        else if(strings[0].length() > 0)
            return loadCategories(strings[0]);

        // This fallback is reached only when strings[0] is empty. It loads rows whose COL_USER_ID
        // is the empty string.
        return loadCategories("");
    }

    private Void loadCategories(String userId){
        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(context);
        // The categories come back sorted by COL_NAME.
        ArrayList<Category> categories = expenseDatabase.selectWhere(new Category(), "COL_USER_ID=?", new String[]{userId}, "COL_NAME");

        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.EXTRA_ARRAY, categories);

        return sendTaskResult(null, bundle);
    }

    private Void downloadCategories(String userId, String empresaId){
        WebServiceHelper webServiceHelper = new WebServiceHelper(context);
        String url = "tiposdespesas/listar";
        // A null or empty company id fetches tiposdespesas/listar with no path suffix.
        if(empresaId != null && empresaId.length() > 0){
            url += "/" + empresaId;
        }
        Response response = webServiceHelper.callGet(url);

        if(response == null)
            return sendTaskResult("Connection error", null);

        try {
            if(response.code() < 200 || response.code() >= 400) {
                return sendTaskResult(response.body().string(), null);
            }
        } catch (IOException e) {
            return sendTaskResult(e.getMessage(), null);
        }

        String data;
        try {
            // The body is read here only after the status check has passed, because the error
            // branch above reads it and returns.
            data = response.body().string();
        } catch (IOException e){
            return sendTaskResult(e.getMessage(), null);
        }

        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable body is reported, so the next run downloads again.
            return sendTaskResult(e.getMessage(), null);
        }

        // Each entry is handled in its own try block. An entry with a missing or mistyped field is
        // recorded to Crashlytics and skipped, and the other entries are still saved.
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                // The colour is taken from CategoriesHelper's shared rotation when the category is
                // downloaded. It therefore depends on how many colours have been handed out before
                // in this process.
                Category category = new Category(
                        jsonArray.getJSONObject(i).getString("DespesaId"),
                        jsonArray.getJSONObject(i).getString("Nome"),
                        userId,
                        CategoriesHelper.getCategoryColor()
                );
                category.setValorKm(jsonArray.getJSONObject(i).getDouble("ValorKm"));
                category.setCategoriaId(jsonArray.getJSONObject(i).getInt("CategoriaId"));
                category.setComprovanteObrigatorio(jsonArray.getJSONObject(i).getBoolean("ComprovanteObrigatorio"));

                ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(context);
                // Saving works as an upsert keyed on GUID: an existing row is updated, otherwise a
                // new row is inserted. This way repeated downloads do not duplicate rows.
                Category foundCategory = expenseDatabase.selectFirstWhere(category, "COL_GUID=?", new String[]{category.getGuid()});
                if(foundCategory != null){
                    ExpenseDatabase.getInstance(context).update(category, "COL_GUID=?", new String[]{category.getGuid()});
                } else {
                    ExpenseDatabase.getInstance(context).insert(category);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        DataHelper dataHelper = new DataHelper(context);
        // The time is recorded even if some entries failed, so the next download happens only
        // after another ten days.
        dataHelper.setLastCategoriesDate(System.currentTimeMillis());

        // The result is read back from the database rather than built from the parsed objects. It
        // therefore also includes rows stored earlier for this user.
        return loadCategories(userId);
    }
}
