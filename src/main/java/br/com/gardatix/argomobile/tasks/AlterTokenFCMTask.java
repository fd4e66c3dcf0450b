/*
 * Reports a change of the device's messaging token to the web service. It reads the current and
 * previous tokens from the default shared preferences and posts them to alterarDispositivoId. Only
 * after a successful response does it mark the change as done and clear the old token. On any
 * failure the preferences are left as they were, so a later run sends the same pair again.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.gardatix.tms.helpers.WebServiceHelper;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class AlterTokenFCMTask extends ArgoTask {

    private Context context;

    public AlterTokenFCMTask(Context context, TaskCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that is missing yields an empty string, and that empty string is sent as it is.
        String tokenFCM = settings.getString("TokenFCM", "");
        String tokenFCMOld = settings.getString("TokenFCMOld", "");

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("IdDispositivo", tokenFCM);
            jsonObject.put("IdDispositivoOld", tokenFCMOld);
        } catch (Exception e) {
            return sendTaskResult(e.getMessage(), null);
        }

        WebServiceHelper webServiceHelper = new WebServiceHelper(context);
        Response response = webServiceHelper.callPost("alterarDispositivoId", jsonObject.toString());
        if(response == null)
            return sendTaskResult("Connection error", null);

        try {
            // Any status from 200 to 399 counts as success. Otherwise the response body text is
            // passed to the callback as the error message.
            if(response.code() < 200 || response.code() >= 400) {
                return sendTaskResult(response.body().string(), null);
            }
        } catch (IOException e) {
            return sendTaskResult(e.getMessage(), null);
        }

        // These writes happen only after success. AlterarTokenFCM is stored as the string "false",
        // not as a boolean, and apply() saves the change in the background.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AlterarTokenFCM", "false");
        editor.putString("TokenFCMOld","");
        editor.apply();

        // A null error with a null bundle is how success is signalled.
        return sendTaskResult(null, null);
    }

}
