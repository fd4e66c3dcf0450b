/*
 * Sends blocking HTTP GET and JSON POST requests through one OkHttpClient and routes each call
 * through Firebase Performance, which records its timing.
 */
package br.com.gardatix.tms.helpers;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Connecting gives up after 2 seconds, reading after 10 and writing after 15; each timeout
     * surfaces as an IOException.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Blocks until the response arrives, so it cannot run on Android's main thread; the caller
     * owns the Response and must close it.
     */
    public Response post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }

    public Response get(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }
}
