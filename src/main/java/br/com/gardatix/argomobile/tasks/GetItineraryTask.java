/*
 * Supplies one travel request, looked up by the id in strings[0], under
 * Configurations.EXTRA_SOLICITACAO. The request must already exist in the local ExpenseDatabase,
 * and unknown ids are rejected without any network call. When internet is available, the task
 * fetches solicitacoes/recuperar/{id}, stores the raw JSON in the record, updates the database,
 * and schedules a reminder one day before the trip starts. When offline, the stored record is
 * returned as it is.
 */
package br.com.gardatix.argomobile.tasks;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.helpers.NotificationHelper;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.DeviceUtil;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItineraryTask extends ArgoTask {
    private Context context;

    public GetItineraryTask(Context context, TaskCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // The id must be present and non-empty.
        if(strings == null || strings.length < 1 || strings[0] == null || strings[0].length() == 0)
            return sendTaskResult("Invalid params", null);

        ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(context);
        Solicitacao solicitacao = expenseDatabase.selectFirstWhere(new Solicitacao(),
                "COL_SOLICITACAO_ID=?", new String[]{strings[0]});

        if(solicitacao == null)
            return sendTaskResult("Invalid ID", null);

        // Whether to download depends only on connectivity, so a stored record is refreshed on
        // every online call.
        if(DeviceUtil.isInternetAvailable(context))
            return downloadItinerary(solicitacao);

        return loadItinerary(solicitacao);
    }

    private Void downloadItinerary(Solicitacao solicitacao){
        // This Firebase Performance trace measures only the GET call and is stopped before the
        // status is checked.
        Trace myTrace = FirebasePerformance.getInstance().newTrace("ListItineraryDetails");
        myTrace.start();
        WebServiceHelper webServiceHelper = new WebServiceHelper(context);
        Response response = webServiceHelper.callGet("solicitacoes/recuperar/" + solicitacao.getSolicitacaoId());
        myTrace.stop();

        if(response == null)
            return sendTaskResult("Connection error", null);

        try {
            if(response.code() < 200 || response.code() >= 400) {
                return sendTaskResult(response.body().string(), null);
            }
        } catch (IOException e) {
            return sendTaskResult(e.getMessage(), null);
        }

        String data;
        try {
            data = response.body().string();
        } catch (IOException e){
            return sendTaskResult(e.getMessage(), null);
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that cannot be parsed becomes an empty object, so the SolicitacaoId check
            // below reports "Invalid data".
            jsonObject = new JSONObject();
        }

        if(!jsonObject.has("SolicitacaoId"))
            return sendTaskResult("Invalid data", null);

        try {
            // The whole response string is stored in the record, which is then updated by its
            // solicitation id.
            solicitacao.setData(data);
            ExpenseDatabase expenseDatabase = ExpenseDatabase.getInstance(context);
            expenseDatabase.update(solicitacao, "COL_SOLICITACAO_ID=?", new String[]{solicitacao.getSolicitacaoId()});

            // The update above has already been saved by this point. Any exception from here on,
            // scheduling included, is still reported to the callback as an error.
            scheduleNotification(solicitacao);

            return loadItinerary(solicitacao);
        } catch (Exception e) {
            return sendTaskResult(e.getMessage(), null);
        }
    }

    // Notifies one day before the trip starts
    private void scheduleNotification(Solicitacao solicitacao){
        // For example, if the trip starts at 10:00, the reminder time is 10:00 the previous day.
        // If that time has already passed, nothing is scheduled.
        long beforeTime = DateUtils.parseDate(solicitacao.getDataInicial()).getTimeInMillis() - Constants.DAY;
        if(beforeTime > System.currentTimeMillis()){
            // The wall-clock gap is added to SystemClock.elapsedRealtime(), so the trigger time is
            // given on the elapsed-realtime clock.
            long delay = beforeTime - System.currentTimeMillis();
            NotificationHelper notificationHelper = new NotificationHelper();
            Notification notification = notificationHelper.getNotification(
                    "Viagem Próxima",
                    "Você possui uma viagem para as próximas 24 horas.",
                    context);
            notificationHelper.scheduleNotification(notification, SystemClock.elapsedRealtime() + delay, context);
        }
    }

    private Void loadItinerary(Solicitacao solicitacao){
        Bundle bundle = new Bundle();
        bundle.putSerializable(Configurations.EXTRA_SOLICITACAO, solicitacao);

        return sendTaskResult(null, bundle);
    }
}
