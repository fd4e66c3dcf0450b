/*
 * Fetches the user's permissions from "permissoes" and stores them through DataHelper: the
 * approver flag, expense access, the web service URL and the request domain. A 404 grants both
 * approver and expense access. Any other response updates only the keys present in its JSON. Every
 * path ends with a null message and no bundle, so the result does not distinguish success from
 * failure.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;

import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.WebServiceHelper;

import okhttp3.Response;

import org.json.JSONObject;

public class GetUserPermissionsTask extends ArgoTask
{
	private Context context;

	public GetUserPermissionsTask(Context context, TaskCallback delegate)
	{
		super(delegate);

		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		// fetch the user's permissions
		WebServiceHelper webService = new WebServiceHelper(context);
		Response response = webService.callGet("permissoes");

		DataHelper dataHelper = new DataHelper(context);

		if (response != null)
		{
			if (response.code() == 404)
			{
				dataHelper.setUsuarioAprovador(true);
				dataHelper.setUsuarioPossuiExpense(true);

                return sendTaskResult(null, null);
			}
			else
			{
				try
				{
					JSONObject jObj = new JSONObject(response.body().string());            

					// Each key is optional; an absent key leaves the value already stored
					// untouched.
					if (jObj.has("UsuarioAprovador"))
						dataHelper.setUsuarioAprovador(jObj.getBoolean("UsuarioAprovador"));
	
					if (jObj.has("PossuiExpense"))
						dataHelper.setUsuarioPossuiExpense(jObj.getBoolean("PossuiExpense"));

					if (jObj.has("Api"))	
						dataHelper.setUrlWS(jObj.getString("Api"));

					if (jObj.has("Dominio"))	
						dataHelper.setUrlSolicitacao(jObj.getString("Dominio"));

                    return sendTaskResult(null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();

                    return sendTaskResult(null, null);
				}
			}
		}

        return sendTaskResult(null, null);
	}
}
