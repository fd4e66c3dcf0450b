/*
 * Returns the weather forecast for the location in params[0], caching one forecast per location
 * per day in ExpenseDatabase. The cache key joins the location text with the current day's
 * midnight in milliseconds. A cached row is returned without any network call. Otherwise
 * "previsaoTempo/<location>" is fetched, validated, keyed, inserted and returned under
 * EXTRA_PREVISAO.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.PrevisaoTempo;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Response;

public class GetWeatherTask extends ArgoTask
{
	private Context context;

	public GetWeatherTask(Context context, TaskCallback delegate)
	{
		super(delegate);

		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		if (params == null || params.length < 1 || params[0] == null || params[0].length() == 0)
            return sendTaskResult("Invalid params", null);

		// Clearing the time fields gives local midnight, so every call on the same day builds the
		// same key. For example, location "SAO" on a day whose midnight is 1700000000000 gives
		// "SAO1700000000000".
		Calendar today = Calendar.getInstance();
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);

		// one cached forecast per location and day
		String guid = params[0] + today.getTimeInMillis();

		ExpenseDatabase db = ExpenseDatabase.getInstance(context);

        PrevisaoTempo prevista = db.selectFirstWhere(new PrevisaoTempo(), "COL_GUID=?", new String[]{guid});

        if (prevista != null)
        {
            Bundle data = new Bundle();
            data.putSerializable(Configurations.EXTRA_PREVISAO, prevista);

            return sendTaskResult(null, data);
        }

        WebServiceHelper webService = new WebServiceHelper(context);
        Response response = webService.callGet("previsaoTempo/" + params[0]);

        if (response == null)
            return sendTaskResult("Connection error", null);

        try
        {
            // Statuses 200–399 pass this check; for any other status the error body text becomes
            // the message.
            if (response.code() < 200 || response.code() >= 400)
                return sendTaskResult(response.body().string(), null);
        }
        catch (IOException e)
        {
            return sendTaskResult(e.getMessage(), null);
        }

        String json;

        try
        {
            json = response.body().string();
        }
        catch (IOException e)
        {
            return sendTaskResult(e.getMessage(), null);
        }

        PrevisaoTempo previsaoTempo = ObjectMapper.deserialize(PrevisaoTempo.class, json);

		// A forecast with a missing or empty list is rejected and not cached, so the next call
		// goes back to the network.
		if (previsaoTempo == null || previsaoTempo.getPrevisao() == null || previsaoTempo.getPrevisao().size() == 0)
            return sendTaskResult("Invalid data", null);

        previsaoTempo.setGuid(guid);
        // The forecast list is serialized into its own string field, and the GUID is set, before
        // the row is inserted under that key.
        previsaoTempo.setPrevisaoString(ObjectMapper.serialize(previsaoTempo.getPrevisao()));

        ExpenseDatabase.getInstance(context).insert(previsaoTempo);

        Bundle data = new Bundle();
        data.putSerializable(Configurations.EXTRA_PREVISAO, previsaoTempo);

		return sendTaskResult(null, data);
	}
}
