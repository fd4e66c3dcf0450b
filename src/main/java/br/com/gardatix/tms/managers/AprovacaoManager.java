/*
 * Lists, fetches, approves and rejects approval requests against the mobile API. Each public
 * method starts a new thread, times the request with a Firebase Performance trace and sends it
 * through a fresh WebServiceHelper built from the Context, which supplies the login headers and
 * base URL. Only status codes 200 to 205 count as success. A failed status or any exception ends
 * with Activity.RESULT_FIRST_USER, success with Activity.RESULT_OK, and each call reaches
 * returnOnMainThread exactly once.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.helpers.WebServiceHelper;
import br.com.gardatix.tms.models.Solicitacao;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AprovacaoManager extends Manager {

  /**
   * GETs "aprovacoes/listar/true", because the boolean literal is concatenated as text. Each array
   * element is deserialized into a Solicitacao, and the list goes into the bundle under
   * EXTRA_SOLICITACOES. An empty array still succeeds, with an empty list.
   */
  public void listarSolicitacoes(final Context context, final Manager.Callback returnCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Trace list_aprovacoes_trace = FirebasePerformance.getInstance().newTrace("ListApprovals");

          list_aprovacoes_trace.start();

          WebServiceHelper webServiceHelper = new WebServiceHelper(context);

          String method = "aprovacoes/listar/" + true;

          Response response = webServiceHelper.callGet(method);

          list_aprovacoes_trace.stop();

          if (response != null && response.code() >= 200 && response.code() <= 205) {
            String json = response.body().string();
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<Solicitacao> solicitacoes = new ArrayList<Solicitacao>();
            for (int i = 0; i < jsonArray.length(); i++) {

              // Each element is turned back into a standalone JSON string because
              // ObjectMapper.deserialize takes text, not a JSONObject.
              JSONObject jsonObject = jsonArray.getJSONObject(i);
              Solicitacao solicitacao = ObjectMapper.deserialize(Solicitacao.class, jsonObject.toString());
              solicitacoes.add(solicitacao);
            }
            Bundle args =  new Bundle();
            args.putSerializable(Configurations.EXTRA_SOLICITACOES, solicitacoes);
            returnOnMainThread(returnCallback, Activity.RESULT_OK, args);
            // Returning here keeps the failure callback below from firing after a success.
            return;
          }

        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // Reached on a non-success status, a null response or any parse error, always with null
        // args.
        returnOnMainThread(returnCallback, Activity.RESULT_FIRST_USER, null);
      }
    }).start();
  }

  /**
   * GETs the details for the request's id, and success requires a JSON object containing
   * "SolicitacaoId". The raw JSON is stored with setData on the caller's own solicitacao, so that
   * same instance is changed and returned under EXTRA_SOLICITACAO. On failure args stays null.
   */
  public void recuperarSolicitacao(final Solicitacao solicitacao, final Context context, final Manager.Callback returnCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int resultCode = Activity.RESULT_FIRST_USER;
        Bundle args = null;
        try {
          Trace detalhes_aprovacao_trace = FirebasePerformance.getInstance().newTrace("ListApprovalDetails");

          detalhes_aprovacao_trace.start();

          WebServiceHelper webServiceHelper = new WebServiceHelper(context);

          String method = "aprovacoes/recuperar/" + solicitacao.getSolicitacaoId();

          Response response = webServiceHelper.callGet(method);

          detalhes_aprovacao_trace.stop();

          if (response != null && response.code() >= 200 && response.code() <= 205) {
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("SolicitacaoId")) {
              solicitacao.setData(json);

              args = new Bundle();
              args.putSerializable(Configurations.EXTRA_SOLICITACAO, solicitacao);

              resultCode = Activity.RESULT_OK;
            }
          }

        } catch (Exception ex) {
          ex.printStackTrace();
        }
        returnOnMainThread(returnCallback, resultCode, args);
      }
    }).start();
  }

  /**
   * POSTs SolicitacaoId, AprovadorId and AprovacaoId to "aprovacoes/aprovar". The bundle is never
   * null, and once the body has been read it carries the raw response text under
   * EXTRA_SELECTED_ITEM, even for error statuses.
   */
  public void aprovarSolicitacao(final String solicitacaoId, final String aprovadorId, final String aprovacaoId, final Context context, final Manager.Callback returnCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int resultCode = Activity.RESULT_FIRST_USER;
        Bundle args = new Bundle();
        try {
          Trace aprovacao_trace = FirebasePerformance.getInstance().newTrace("ApprovalApprove");

          aprovacao_trace.start();

          // monta JSON
          JSONObject json = new JSONObject();
          json.put("SolicitacaoId", solicitacaoId);
          json.put("AprovadorId", aprovadorId);
          json.put("AprovacaoId", aprovacaoId);

          WebServiceHelper webServiceHelper = new WebServiceHelper(context);

          String method = "aprovacoes/aprovar";

          Response response = webServiceHelper.callPost(method, json.toString());

          String responseStr = response.body().string();

          args.putString(Configurations.EXTRA_SELECTED_ITEM, responseStr);

          aprovacao_trace.stop();

          if (response != null && response.code() >= 200 && response.code() <= 205) {
            // A body of zero or one character, such as "" or "0", counts as failure even with a
            // success status.
            if (responseStr != null && responseStr.length() > 1)
              resultCode = Activity.RESULT_OK;
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }

        returnOnMainThread(returnCallback, resultCode, args);
      }
    }).start();
  }

  /**
   * POSTs SolicitacaoId and Motivo to "aprovacoes/reprovar". The body is read only for success
   * statuses, and the callback always gets null args.
   */
  public void reprovarSolicitacao(final String solicitacaoId, final String motivo, final Context context, final Manager.Callback returnCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int resultCode = Activity.RESULT_FIRST_USER;
        try {
          Trace reprovacao_trace = FirebasePerformance.getInstance().newTrace("ApprovalDisapprove");

          reprovacao_trace.start();

          // monta JSON
          JSONObject json = new JSONObject();
          json.put("SolicitacaoId", solicitacaoId);
          json.put("Motivo", motivo);

          WebServiceHelper webServiceHelper = new WebServiceHelper(context);

          String method = "aprovacoes/reprovar";

          Response response = webServiceHelper.callPost(method, json.toString());

          reprovacao_trace.stop();

          if (response != null && response.code() >= 200 && response.code() <= 205) {
            String responseStr = response.body().string();

            // Same rule as approval: the body must be longer than one character.
            if (responseStr != null && responseStr.length() > 1)
              resultCode = Activity.RESULT_OK;
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }

        returnOnMainThread(returnCallback, resultCode, null);
      }
    }).start();
  }

}
