/*
 * Supplies the traveller's itinerary requests, either from the local ExpenseDatabase or by
 * downloading changes from "solicitacoes/listar". If an earlier download exists and a last-change
 * date is stored, a download runs only when that date is more than 20 minutes old; otherwise the
 * cached rows are read. A first run, or params[1] equal to "FORCE", requests everything.
 * Downloaded requests are merged into the database by id, and the stored list ordered by start
 * date is then returned under EXTRA_SOLICITACOES. Connection and read failures fall back to the
 * cached list when it has rows.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.FormatterUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ListItinerariesTask extends ArgoTask
{
	/**
	 * 1,200,000 ms is 20 × 60 × 1000.
	 */
	private static final long UPDATE_INTERVAL = 1200000; // 20 min

	private Context context;

	public ListItinerariesTask(Context context, TaskCallback delegate)
	{
		super(delegate);

		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params)
	{
		if (params == null || params.length < 1 || params[0] == null || params[0].length() == 0)
			return sendTaskResult("Invalid params", null);

		DataHelper dataHelper = new DataHelper(context);

		long lastSolicDate = dataHelper.getLastSolicDate();
		boolean forceRefresh = params.length > 1 && "FORCE".equals(params[1]);

		if (dataHelper.hasDownloadItineraries() && lastSolicDate != 0 && !forceRefresh)
		{
			// The comparison uses the newest change date found in server data, not the time of the
			// last download. A last change 25 minutes old (1,500,000 ms) triggers an incremental
			// download even if one ran a minute ago.
			if (System.currentTimeMillis() - lastSolicDate > UPDATE_INTERVAL)
				return downloadListaSolicitacoes(lastSolicDate, params[0]);
			else
                return loadItinerariesList(null);

		}

        // sinceDate 0 leaves out the date range, so the full list is requested.
        return downloadListaSolicitacoes(0, params[0]);
	}

    private Void loadItinerariesList(String errorMessage)
    {
        ArrayList<Solicitacao> solicitacoes = ExpenseDatabase.getInstance(context).selectWhere(new Solicitacao(), null, null, "COL_DATA_INICIAL");

        // An error is reported only when there are no cached rows. When rows exist, the error is
        // dropped and they are returned as a success.
        if (errorMessage != null &&(solicitacoes == null || solicitacoes.size() == 0))
            return sendTaskResult(errorMessage, null);

        Bundle data = new Bundle();
        data.putSerializable(Configurations.EXTRA_SOLICITACOES, solicitacoes);

        return sendTaskResult(null, data);
    }

	private Void downloadListaSolicitacoes(long sinceDate, String userInfo)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("solicitacoes/listar?statusViagem=FAT&tipoData=dtAlteracao&viajante=");
		// The performance trace covers only building the URL and waiting for the response; it
		// stops before parsing.
		FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
		Trace listTrace = firebasePerformance.newTrace("ListItinerary");
		listTrace.start();
		stringBuilder.append(userInfo);

        if (sinceDate > 0)
        {
            try
            {
                stringBuilder.append("&dataInicial=");
                // The window runs from 2 × Constants.DAY before the last change date to 2 ×
                // Constants.DAY after now. Requests near either edge may be fetched again;
                // saveItineraries merges those repeats by request id.
                stringBuilder.append(URLEncoder.encode(FormatterUtil.formatDate(sinceDate - Constants.DAY * 2), "utf-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            try
            {
                stringBuilder.append("&dataFinal=");
                stringBuilder.append(URLEncoder.encode(FormatterUtil.formatDate(System.currentTimeMillis() + Constants.DAY * 2), "utf-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

		WebServiceHelper webService = new WebServiceHelper(context);
		Response response = webService.callGet(stringBuilder.toString());
		listTrace.stop();

		if (response == null)
            return loadItinerariesList("Connection error");

		// An HTTP error status reports "ERRO" and, unlike the connection and read failures, does
		// not fall back to the cache.
		if (response.code() < 200 || response.code() >= 400)
			return  sendTaskResult("ERRO", null);

		String json;

		try
		{
			json = response.body().string();
		}
		catch (IOException e1)
		{
            return loadItinerariesList(e1.getMessage());
		}
		
		JSONArray jsonArray = null;


		try
		{
			jsonArray = new JSONArray(json);
		}
		catch (JSONException e)
		{
            // A body that is not a JSON array is treated as empty, so nothing is saved and the
            // cached list is returned.
            jsonArray = new JSONArray();
		}

		ArrayList<Solicitacao> lista = new ArrayList<Solicitacao>();

		long lastChangeDate = 0;

		for (int i = 0; i < jsonArray.length(); i++)
		{
            try
			{
				Solicitacao solicitacao = ObjectMapper.deserialize(Solicitacao.class, jsonArray.getJSONObject(i).toString());

				if (solicitacao == null)
					continue;

				// fall back to the first leg's destination when none is given
				if (solicitacao.getDestino() == null || solicitacao.getDestino().length() <= 0)
				{
				    // Leg arrays are checked in the order air, hotel, car rental. A missing array
				    // or key is recorded to Crashlytics, and the destination stays empty.
				    try
                    {
                        if (solicitacao.getQtdAereo() > 0)
                            solicitacao.setDestino(jsonArray.getJSONObject(i).getJSONArray("SolicitacaoAereaTrecho").getJSONObject(0).getString("DestinoDescricao"));
                        else if (solicitacao.getQtdHospedagem() > 0)
                            solicitacao.setDestino(jsonArray.getJSONObject(i).getJSONArray("SolicitacaoHospedagemTrecho").getJSONObject(0).getString("Cidade"));
                        else if (solicitacao.getQtdLocacao() > 0)
                            solicitacao.setDestino(jsonArray.getJSONObject(i).getJSONArray("SolicitacaoLocacaoTrecho").getJSONObject(0).getString("LocalRetirada"));
                    }
                    catch (JSONException e)
					{
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}

                try
                {
                    // lastChangeDate ends as the newest parsable change time in the batch.
                    // Requests whose date cannot be parsed are still kept.
                    long changeDate = DateUtils.parseDate(solicitacao.getDataAlteracao()).getTimeInMillis();

                    if (changeDate > lastChangeDate)
                        lastChangeDate = changeDate;
                }
                catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                lista.add(solicitacao);
			}
			catch (JSONException e1)
			{
				FirebaseCrashlytics.getInstance().recordException(e1);
			}
		}

		// The last-change date and the download flag are updated only when at least one request
		// was parsed, so an empty reply leaves the next call's window unchanged.
		if (lista.size() > 0)
		{
		    DataHelper dataHelper = new DataHelper(context);
            dataHelper.setLastSolicDate(lastChangeDate);
			dataHelper.setDownloadItineraries(true);
			
			saveItineraries(lista);
		}

        return loadItinerariesList(null);
	}

	private void saveItineraries(ArrayList<Solicitacao> solicitacoes)
	{
		for (Solicitacao solicitacao: solicitacoes)
		{
			// Rows are matched by request id; existing rows are updated in place and new ones are
			// inserted.
			Solicitacao oriSolicitacao = ExpenseDatabase.getInstance(context).selectFirstWhere(solicitacao, "COL_SOLICITACAO_ID=?", new String[] { solicitacao.getSolicitacaoId() }); 

			if (oriSolicitacao != null)
			{
				// keep the stored data when the downloaded one is missing or shorter
				if (oriSolicitacao.getData() != null)
				{
					// Stored data of 500 characters is kept over downloaded data of 120
					// characters; longer downloaded data replaces it.
					if (solicitacao.getData() == null || solicitacao.getData().length() == 0 || solicitacao.getData().length() < oriSolicitacao.getData().length())
						solicitacao.setData(oriSolicitacao.getData());
				}

				ExpenseDatabase.getInstance(context).update(solicitacao, "COL_SOLICITACAO_ID=?", new String[] { solicitacao.getSolicitacaoId() });
			}
			else
			{
				ExpenseDatabase.getInstance(context).insert(solicitacao);
			}
		}
	}
}
