/*
 * Checks the user's access against "validaAcesso". A 401 returns the HTTP status message as the
 * error. A successful reply returns its body in a Bundle under SP_URL_ARGOWEB.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.WebServiceHelper;

import okhttp3.Response;

public class GetUserValidTask extends ArgoTask
{
	private Context context;

	public GetUserValidTask(Context context, TaskCallback delegate)
	{
		super(delegate);

		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// validate the user's access
		WebServiceHelper webService = new WebServiceHelper(context);
		Response response = webService.callGet("validaAcesso");

		if (response != null)
		{
			if (response.code() == 401)
                return sendTaskResult(response.message(), null);
			else if (response.isSuccessful())
			{
				try
				{
                    Bundle data = new Bundle();
                    // Every double quote is stripped, so a JSON string literal such as "abc" in
                    // quotes is stored as the bare text abc.
                    data.putString(Configurations.SP_URL_ARGOWEB, response.body().string().replace("\"", ""));

					return sendTaskResult(null, data);
				}
				catch (Exception e)
				{
					e.printStackTrace();

                    return sendTaskResult(null, null);
				}
			}
		}

        // Other statuses, a null response and a read failure all end with neither a message nor
        // data.
        return sendTaskResult(null, null);
	}
}
