/*
 * Logs in from a URI passed in params[0], reading the client URL, agency URL, login, token and web
 * service URL from its query. The credentials are posted to "autenticar". When the reply's Status
 * is "OK", the login, the prefixed token, the URLs and the returned client, company and domain
 * values are stored through DataHelper. Failures return a message built from
 * R.string.message_internet_fail, except on a 401, where the server's "Message" is shown. Missing
 * params return neither a message nor data.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.net.Uri;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.WebServiceHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends ArgoTask
{
	private Context context;

	public LoginTask(Context context, TaskCallback delegate)
	{
		super(delegate);

		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
        if (params == null || params.length == 0)
            return sendTaskResult(null, null);

        Uri webUri = Uri.parse(params[0]);
        String urlCliente = webUri.getQueryParameter("urlcliente");
        String urlAgencia = webUri.getQueryParameter("urlagencia");
        String login = webUri.getQueryParameter("urlusuario");
        String token = webUri.getQueryParameter("urltoken");
        String urlWS = webUri.getQueryParameter("url");

        // A web service URL containing this marker is discarded, so both the helper and the stored
        // setting receive null.
        if (urlWS != null && urlWS.contains("corporateplus"))
            urlWS = null;

        String clienteId = "";
        String empresaId = "";
        String urlSolicitacao = null;

        JSONObject jObj;

		try
		{
			jObj = new JSONObject();
			jObj.put("login", login);
			// The token is sent as the password with a "token:" prefix, and the same prefixed form
			// is the one stored later.
			jObj.put("senha", "token:" + token);
            jObj.put("urlCliente", urlCliente);
	    }
		catch (JSONException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            return sendTaskResult(e.getMessage(), null);
		}

		// log in with the user's token
		WebServiceHelper webServiceHelper = new WebServiceHelper(urlWS, urlAgencia);
		Response response = webServiceHelper.callPost("autenticar", jObj.toString());

		if (response == null)
            return sendTaskResult("Connection error", null);

		try
		{
			// Statuses 200–399 and 401 pass this first check. A 500, for example, yields
			// "<message_internet_fail> (<body>)". A 401 is handled next so that its JSON "Message"
			// reaches the user.
			if (response.code() != 401 && (response.code() < 200 || response.code() >= 400))
			{
                return sendTaskResult(context.getString(R.string.message_internet_fail) + " (" + response.body().string() + ")", null);
			}
			else if (response.code() == 401)
			{
				try
				{
					String jsonErro = response.body().string();
					JSONObject json = new JSONObject(jsonErro);

                    return sendTaskResult(json.getString("Message"), null);
				}
				catch (IOException ex)
				{
                    return sendTaskResult(context.getString(R.string.message_internet_fail), null);
				}
                catch (Exception ex)
                {
                    return sendTaskResult(context.getString(R.string.message_internet_fail), null);
                }
            }
		}
		catch (IOException e)
		{
            return sendTaskResult(context.getString(R.string.message_internet_fail) + " (" + e.getMessage() + ")", null);
        }

        try
        {
            JSONObject json = new JSONObject(response.body().string());

            // org.json's getString throws for a missing key, so the has checks keep these two ids
            // optional. A missing "Status" throws and falls into the catch below.
            if (json.has("ClienteId") && json.getString("ClienteId") != null)
                clienteId = json.getString("ClienteId");

            if (json.has("EmpresaId") && json.getString("EmpresaId") != null)
                empresaId = json.getString("EmpresaId");

            if (json.getString("Status") != null)
            {
                if (!json.getString("Status").equals("OK"))
                    return sendTaskResult(context.getString(R.string.message_internet_fail) + " (" + json.getString("Status") + ")", null);
            }
            else
            {
                return sendTaskResult(context.getString(R.string.message_internet_fail) + " (Login error)", null);
            }

            if (json.has("Dominio") && json.getString("Dominio") != null)
                urlSolicitacao = json.getString("Dominio");
        }
        catch (Exception ex)
        {
            return sendTaskResult(context.getString(R.string.message_internet_fail) + " (" + ex.getMessage() + ")", null);
        }

		// Settings are written only after Status "OK". A domain absent from the reply keeps the
		// previously stored one, while urlWS is overwritten even when it is null.
		DataHelper dataHelper = new DataHelper(context);

		dataHelper.setLogin(login);
		dataHelper.setToken("token:" + token);
		dataHelper.setUrlWS(urlWS);
		dataHelper.setClienteId(clienteId);
		dataHelper.setEmpresaId(empresaId);
		if (urlSolicitacao != null)
			dataHelper.setUrlSolicitacao(urlSolicitacao);
        dataHelper.setUrlAgencia(urlAgencia);
        dataHelper.setUrlCliente(urlCliente);

        return sendTaskResult(null, null);
	}
}
