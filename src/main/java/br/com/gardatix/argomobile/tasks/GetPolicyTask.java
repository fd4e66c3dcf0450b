/*
 * Downloads a client's policies from politicaCliente/retornaPoliticasPorCliente/{clientId}. It
 * keeps the ids of entries whose DataFinalizacao is null and stores that set, together with a
 * GIADIG permission flag, in DataHelper. The callback receives no bundle, so callers read the
 * results from DataHelper afterwards.
 */
package br.com.gardatix.argomobile.tasks;

import android.content.Context;
import android.util.ArraySet;

import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.WebServiceHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class GetPolicyTask extends ArgoTask {
    private Context context;

    public GetPolicyTask(Context context, TaskCallback callback) {
        super(callback);
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // A client id is required, and a missing or empty one is reported without any network
        // call.
        if(strings == null || strings.length < 1 || strings[0] == null || strings[0].isEmpty())
            return sendTaskResult("Invalid params", null);

        return downloadPolicies(strings[0]);
    }

    private Void downloadPolicies(String clientId){
        DataHelper dataHelper = new DataHelper(context);
        if(clientId != null && clientId.length() > 0){
            WebServiceHelper webServiceHelper = new WebServiceHelper(context);
            Response response = webServiceHelper.callGet("politicaCliente/retornaPoliticasPorCliente/" + clientId);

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

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that cannot be parsed is treated as an empty list. The code then stores
                // an empty set and a false flag, and still reports success.
                jsonArray = new JSONArray();
            }
            // Being a set, it keeps each policy id once even if the response lists it more than
            // once.
            Set<String> policies = new ArraySet<>();

            boolean permiteGiadig = false;
            for(int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Only entries with a null DataFinalizacao are kept.
                    boolean dataFinalizacaoNull = jsonArray.getJSONObject(i).isNull("DataFinalizacao");
                    if(dataFinalizacaoNull){
                        policies.add(jsonArray.getJSONObject(i).getString("PoliticaId"));
                        if(jsonArray.getJSONObject(i).getString("PoliticaId").equals("GIADIG")) {
                                // GIADIG is allowed when the entry has no EmpresaId, or when its
                                // EmpresaId equals the one held in DataHelper.
                                if(jsonArray.getJSONObject(i).isNull("EmpresaId")
                                        || jsonArray.getJSONObject(i).getString("EmpresaId").equals(dataHelper.getEmpresaId())){
                                    permiteGiadig = true;
                                }
                        }
                    }
                } catch (Exception e) {
                    // A malformed entry is recorded and skipped. If it fails after its id was
                    // added, that id stays in the set.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Both values are written after the loop, even when some entries failed.
            dataHelper.setPolitics(policies);
            dataHelper.setPermiteGiadig(permiteGiadig);
        }
        return sendTaskResult(null, null);
    }
}
