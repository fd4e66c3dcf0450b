/*
 * Looks up the web check-in URL for an airline code on a background thread and returns it in a
 * bundle through returnOnMainThread.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.WebServiceHelper;

import java.io.IOException;

import okhttp3.Response;

public class ConfigManager extends Manager {

  /**
   * GETs "urlwebcheckin/" plus the code. A status from 200 to 205 with a readable body gives
   * RESULT_OK and the URL under EXTRA_URL_CIA_AEREA; anything else gives RESULT_FIRST_USER with an
   * empty bundle.
   */
  public void recuperarUrlWebCheckin(final String iataCia, final Context context, final Manager.Callback returnCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int resultCode = Activity.RESULT_FIRST_USER;
        Bundle args = new Bundle();
        WebServiceHelper webServiceHelper = new WebServiceHelper(context);

        String method = "urlwebcheckin/" + iataCia;

        Response response = webServiceHelper.callGet(method);

        if (response != null && response.code() >= 200 && response.code() <= 205) {
          try {
            String urlCia = response.body().string();
            // remove as aspas quando a URL vem como string JSON
            if (!urlCia.startsWith("h"))
              urlCia = urlCia.substring(1, urlCia.length() - 1);
            args.putString(Configurations.EXTRA_URL_CIA_AEREA, urlCia);
            resultCode = Activity.RESULT_OK;
          }
          catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
          }
        }

        returnOnMainThread(returnCallback, resultCode, args);
      }
    }).start();
  }

}
