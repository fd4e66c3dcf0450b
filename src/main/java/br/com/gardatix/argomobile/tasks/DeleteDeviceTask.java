/*
 * Asks the web service to end this device's registration. It posts the stored TokenFCM as
 * idDispositivo to finalizaDispositivoMobile/. Any 200 to 399 status counts as success. Otherwise
 * the callback gets the response body text, or "Connection error" when there is no response.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.gardatix.tms.helpers.WebServiceHelper;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceTask extends ArgoTask {

    private Context context;

    public DeleteDeviceTask(Context context, TaskCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string is used when no token has been stored.
        String idDispositivo = settings.getString("TokenFCM","");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idDispositivo", idDispositivo);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with whatever the object
            // holds.
            e.printStackTrace();
        }

        WebServiceHelper webServiceHelper = new WebServiceHelper(context);
        Response response = webServiceHelper.callPost("finalizaDispositivoMobile/", jsonObject.toString());
        if(response == null)
            return sendTaskResult("Connection error", null);

        try {
            // A status below 200 or from 400 up is a failure, and the body text becomes the error.
            if(response.code() < 200 || response.code() >= 400) {
                return sendTaskResult(response.body().string(), null);
            }
        } catch (IOException e) {
            return sendTaskResult(e.getMessage(), null);
        }

        return sendTaskResult(null, null);
    }
}
