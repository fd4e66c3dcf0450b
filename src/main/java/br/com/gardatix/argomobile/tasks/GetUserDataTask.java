/*
 * Fetches the logged-in user's record from "usuarios", checks that it has a user id, and stores
 * its currency, agency colour, logos, e-mail and raw JSON through DataHelper before marking the
 * user as logged in. A null response, a status outside 200–399, an unparsable body or a user
 * without an id ends the task early with a message and no bundle, and nothing is stored in those
 * cases. On success the deserialized User is returned in a Bundle under EXTRA_USER.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.User;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class GetUserDataTask extends ArgoTask
{
	private Context context;

	public GetUserDataTask(Context context, TaskCallback delegate)
	{
		super(delegate);

		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		Bundle data = new Bundle();

		DataHelper dataHelper = new DataHelper(context);

		// The shared ImageLoader has to be initialised before loadImageSync is called for the
		// logos below.
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(config);

		// fetch the logged user's data
		WebServiceHelper webService = new WebServiceHelper(context);
		Response response = webService.callGet("usuarios");

		if (response == null)
            return sendTaskResult("Connection error", null);

		try 
		{
			// Statuses 200–399 count as success; a 404, for example, returns the error body text
			// as the message.
			if (response.code() < 200 || response.code() >= 400)
				return sendTaskResult(response.body().string(), null);
		}
		catch (IOException e)
		{	
            return sendTaskResult(e.getMessage(), null);
		}

        JSONObject jObj;

		try
		{
			jObj = new JSONObject(response.body().string());            
		}
		catch (Exception e)
		{
            return sendTaskResult(e.getMessage(), null);
		}

        User user = ObjectMapper.deserialize(User.class, jObj.toString());

        if (user == null || user.getUserId() == null || user.getUserId().length() == 0)
        {
            return sendTaskResult("Invalid data", null);
        }

		try
		{
			// A missing "Moeda" key is only logged, and the rest of the profile is still stored.
			dataHelper.setMoedaPadrao(jObj.getString("Moeda"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A colour longer than four characters gets a leading "#", so "FF0000" becomes "#FF0000".
		// A null or shorter value falls back to Constants.DEFAULT_COLOR.
		if (user.getCorAgencia() != null && user.getCorAgencia().length() > 4)
			dataHelper.setCorAgencia("#" + user.getCorAgencia());
		else
			dataHelper.setCorAgencia(Constants.DEFAULT_COLOR);

		if (user.getLogoCliente() != null && user.getLogoCliente().length() > 0)
		{
			try
			{
				// The logo URL is loaded synchronously, re-encoded as PNG at quality 100 and
				// stored as Base64 text. Any failure while loading or encoding is only logged, and
				// the stored logo is left as it was.
				Bitmap logoBitmap = imageLoader.loadImageSync(user.getLogoCliente());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				dataHelper.setLogoCliente(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (user.getLogoAgencia() != null && user.getLogoAgencia().length() > 0)
		{
			try
			{
				Bitmap logoBitmap = imageLoader.loadImageSync(user.getLogoAgencia());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				dataHelper.setLogoAgencia(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		dataHelper.setEmail(user.getEmail());
		// These are written only after the user id check has passed, so a failed fetch never marks
		// the user as logged in.
		dataHelper.setFirstUse(false);
		dataHelper.setUsuario(jObj.toString());
		dataHelper.setUsuarioLogado(true);

        data.putSerializable(Configurations.EXTRA_USER, user);

        return sendTaskResult(null, data);
	}
}
