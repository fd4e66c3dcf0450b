/*
 * Registers this device for push notifications by posting a JSON description that carries the
 * stored FCM token to "dispositivos". The pending-token entries in the default SharedPreferences
 * are cleared only after a 200–399 reply, so any failure leaves them as they were.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.gardatix.tms.helpers.WebServiceHelper;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class InsertDeviceTask extends ArgoTask
{
    private Context context;

	public InsertDeviceTask(Context context, TaskCallback delegate)
	{
		super(delegate);

        this.context = context;
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent token is sent as an empty idDispositivo rather than stopping the task.
        String tokenFCM = sharedPreferences.getString("TokenFCM", "");

        JSONObject jsonDispositivo;

        try
		{
			jsonDispositivo = new JSONObject();

			jsonDispositivo.put("ativo", true);
			jsonDispositivo.put("push", true);
			jsonDispositivo.put("nomeDispositivo", "Android");
			jsonDispositivo.put("sistemaOperacional", "A");
			jsonDispositivo.put("idDispositivo", tokenFCM);
	    }
		catch (Exception e)
		{
            return sendTaskResult(e.getMessage(), null);
		}

		// register the device for push notifications
		WebServiceHelper webService = new WebServiceHelper(context);
		Response response = webService.callPost("dispositivos", jsonDispositivo.toString());

		if (response == null)
            return sendTaskResult("Connection error", null);

		try
		{
			// A null response or a status outside 200–399 returns before the preferences are
			// touched.
			if (response.code() < 200 || response.code() >= 400)
				return sendTaskResult(response.body().string(), null);
		}
		catch (IOException e)
		{
			return sendTaskResult(e.getMessage(), null);
		}


        SharedPreferences.Editor editor = sharedPreferences.edit();
		// "AlterarTokenFCM" is stored as the string "false", not as a boolean, and the old token
		// is blanked. apply() writes the change asynchronously.
		editor.putString("AlterarTokenFCM", "false");
		editor.putString("TokenFCMOld", "");
		editor.apply();

        return sendTaskResult(null, null);
	}
}
