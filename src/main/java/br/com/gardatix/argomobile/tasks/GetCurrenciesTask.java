/*
 * Supplies a user's currencies to the callback as a serializable list under Constants.EXTRA_ARRAY.
 * It reads from the local ExpenseDatabase, but first downloads moedas/listar once if DataHelper
 * reports that no currency list has been stored. After a successful download sets that flag, later
 * runs only read locally.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.Currency;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class GetCurrenciesTask extends ArgoTask {
    private Context context;

    public GetCurrenciesTask(Context context, TaskCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // A missing or empty user id skips the network and loads rows whose user id is the empty
        // string.
        if(strings == null || strings[0] == null || strings[0].length() <= 0)
            return loadCurrencies("");

        DataHelper dataHelper = new DataHelper(context);
        // Unlike categories, this refresh is governed by a one-time flag rather than by a date.
        if(!dataHelper.hasCurrenciesList())
            return downloadCurrencies(strings[0]);

        return loadCurrencies(strings[0]);
    }

    private Void loadCurrencies(String userId){
        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(context);
        ArrayList<Currency> currencies = expenseDatabase.selectWhere(new Currency(), "COL_USER_ID=?", new String[]{userId});

        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.EXTRA_ARRAY, currencies);

        return sendTaskResult(null, bundle);
    }

    private Void downloadCurrencies(String userId){
        WebServiceHelper webServiceHelper = new WebServiceHelper(context);
        Response response = webServiceHelper.callGet("moedas/listar");

        if(response == null)
            return sendTaskResult("Connection error", null);

        try {
            if(response.code() < 200 || response.code() >= 400) {
                return sendTaskResult(response.body().string(), null);
            }
        } catch (IOException e) {
            return sendTaskResult(e.getMessage(), null);
        }

        JSONArray jsonArray;
        try {
            // Read or parse failures are recorded and reported, so the next run downloads again.
            jsonArray = new JSONArray(response.body().string());
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return sendTaskResult(e.toString(), null);
        }

        // Each array element is a plain string that becomes one Currency tied to the user. An
        // element that cannot be read as a string is recorded and skipped.
        ArrayList<Currency> currenciesList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                Currency currency = new Currency(
                        jsonArray.getString(i), userId);
                currenciesList.add(currency);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(context);
        // All currencies are inserted in one call, with no check for existing rows. Only the flag
        // set below stops this path from running again.
        expenseDatabase.insert(currenciesList);

        DataHelper dataHelper = new DataHelper(context);
        // The flag is set only after the insert. Any failure that returns earlier leaves it unset,
        // so the next run downloads again.
        dataHelper.setCurrenciesList(true);

        return loadCurrencies(userId);
    }
}
