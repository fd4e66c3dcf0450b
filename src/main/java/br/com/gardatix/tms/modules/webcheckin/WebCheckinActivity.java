/*
 * On create, it colours the toolbar with the agency colour, prepares the WebView and checks the
 * airline code. With a code, it shows a progress dialog the user can't dismiss and asks
 * ConfigManager for the address. The callback closes the dialog before loading the address or
 * failing. The back key and the toolbar arrow both step back through the WebView's history before
 * they leave the screen.
 */
package br.com.gardatix.tms.modules.webcheckin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.ConfigManager;
import br.com.gardatix.tms.managers.Manager;

/**
 * Shows the airline's web check-in page. The airline code comes in EXTRA_CIA_AEREA, and
 * ConfigManager asks the server for the page's address. Without an address the screen says so
 * and closes.
 */
public class WebCheckinActivity extends Activity {

    /**
     * Set in onCreate before any early return, so onBackPressed can use it even on a screen that
     * is closing after a failure.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novasolicitacao);
        Application.trackScreen("WebCheckin");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.label_web_checkin));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // getCorAgencia must return text that Color.parseColor accepts, such as #RRGGBB;
            // otherwise the call throws IllegalArgumentException.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        String cia = getIntent().getStringExtra("br.com.argo.expense.EXTRA_CIA_AEREA");
        // A missing or empty code ends the screen before any request, so no progress dialog is
        // ever shown on this path.
        if (cia == null || cia.length() == 0) {
            fail();
            return;
        }

        showProgressDialog(getString(R.string.message_please_wait), getString(R.string.label_web_checkin), false);
        new ConfigManager().recuperarUrlWebCheckin(cia, this, new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle data) {
                closeProgressDialog();
                // Any result other than RESULT_OK gets the same message as a missing code, and the
                // screen closes without loading anything.
                if (resultCode != RESULT_OK) {
                    fail();
                    return;
                }
                webView.loadUrl(data.getString("br.com.argo.expense.EXTRA_URL_CIA_AEREA"));
            }
        });
    }

    /**
     * Both failure paths show the internet message, even when the cause was a missing airline code
     * rather than the network.
     */
    private void fail() {
        Toast.makeText(this, getString(R.string.message_internet_fail), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
