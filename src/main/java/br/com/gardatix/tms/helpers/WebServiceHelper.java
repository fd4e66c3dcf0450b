/*
 * Sends JSON requests to the mobile API over OkHttp and builds the base URL from stored settings.
 * The Context constructor reads login, token, client and agency values from DataHelper into an
 * ordered header map and resolves webServiceUrl. callGet and callPost append an endpoint to that
 * URL, copy every header onto the request and execute it synchronously. Any exception during a
 * call yields null instead of a Response, so callers must check for null and must run these calls
 * off the main thread.
 */
package br.com.gardatix.tms.helpers;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebServiceHelper {

  public static final String WEB_SERVICE_URL = "https://www.tms-service.example/";
  public static final String WEB_SERVICE_ENDPOINT = "/api/mobile/";

  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  /**
   * Each instance builds its own client, limited to HTTP/1.1, with 60-second connect, read and
   * write timeouts.
   */
  private OkHttpClient client = new OkHttpClient.Builder()
      .protocols(Arrays.asList(Protocol.HTTP_1_1))
      .connectTimeout(60, TimeUnit.SECONDS)
      .readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS)
      .build();

  /**
   * LinkedHashMap keeps insertion order, so headers are sent in the order loadHeaders puts them;
   * instances made with the URL constructor leave it empty and send no headers.
   */
  private HashMap<String, String> headers = new LinkedHashMap<String, String>();

  private String webServiceUrl;

  public WebServiceHelper(Context context) {
    loadHeaders(context);
  }

  public WebServiceHelper(String urlWS, String agencia) {
    if (urlWS != null && urlWS.length() >= 5)
      webServiceUrl = urlWS + agencia + WEB_SERVICE_ENDPOINT;
    else
      webServiceUrl = WEB_SERVICE_URL + agencia + WEB_SERVICE_ENDPOINT;
  }

  /**
   * Uses the same fallback rule as the constructors but returns base plus agency without
   * WEB_SERVICE_ENDPOINT, and it does not check that the agency is non-empty.
   */
  public static String getFullWebServiceURL(Context context) {
    DataHelper dataHelper = new DataHelper(context);
    String urlWS = dataHelper.getUrlWS();
    String urlAgencia = dataHelper.getUrlAgencia();
    if (urlWS != null && urlWS.length() >= 5)
      return urlWS + urlAgencia;
    else
      return WEB_SERVICE_URL + urlAgencia;
  }

  private void loadHeaders(Context context) {
    DataHelper dataHelper = new DataHelper(context);
    String login = dataHelper.getLogin();
    String senha = dataHelper.getToken();
    String urlWS = dataHelper.getUrlWS();
    String urlAgencia = dataHelper.getUrlAgencia();
    String urlCliente = dataHelper.getUrlCliente();

    headers.put("so", "Android");
    headers.put("versaoMobile", dataHelper.getVersion());

    if (login != null && login.length() > 0)
      headers.put("login", deAccent(login));

    if (senha != null && senha.length() > 0)
      headers.put("senha", deAccent(senha));

    if (urlCliente != null)
      headers.put("urlCliente", deAccent(urlCliente));

    // webServiceUrl is assigned only when an agency is stored; otherwise it stays null.
    if (urlAgencia != null && urlAgencia.length() > 0) {
      if (urlWS != null && urlWS.length() >= 5)
        webServiceUrl = urlWS + urlAgencia + WEB_SERVICE_ENDPOINT;
      else
        webServiceUrl = WEB_SERVICE_URL + urlAgencia + WEB_SERVICE_ENDPOINT;
    }
  }

  /**
   * NFD splits an accented letter into a base letter plus a combining mark, and dropping every
   * non-ASCII character then keeps only the base, so "ação" becomes "acao"; characters with no
   * ASCII base, such as "ß", are removed entirely.
   */
  public static String deAccent(String str) {
    String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD)
            .replaceAll("[^\\p{ASCII}]", "");
    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    return pattern.matcher(nfdNormalizedString).replaceAll("");
  }

  private void setRequestHeaders(Request.Builder requestBuilder) {
    if (headers == null)
      return;

    for (Map.Entry<String, String> entry : headers.entrySet()) {
      requestBuilder.addHeader(entry.getKey(), entry.getValue());
    }
  }

  public Response callPost(String endpoint, String json) {

    try {
      RequestBody body = RequestBody.create(JSON, json);

      Request.Builder requestBuilder = new Request.Builder()
          .url(webServiceUrl + endpoint)
          .post(body);

      setRequestHeaders(requestBuilder);

      Request request = requestBuilder.build();
      // Blocks until the server answers or a timeout fires; the caller owns the returned Response
      // and its body.
      return FirebasePerfOkHttpClient.execute(client.newCall(request));

    } catch (Exception ex) {
      // Network errors, invalid URLs and any other failure all surface as the same null, with no
      // detail kept.
      return null;
    }
  }

  public Response callGet(String endpoint) {

    try {
      Request.Builder requestBuilder = new Request.Builder()
          .url(webServiceUrl + endpoint);

      setRequestHeaders(requestBuilder);

      Request request = requestBuilder.build();
      return FirebasePerfOkHttpClient.execute(client.newCall(request));

    } catch (Exception ex) {
      return null;
    }
  }

}
