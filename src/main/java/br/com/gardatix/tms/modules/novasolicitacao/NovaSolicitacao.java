/*
 * Shows the web app's new-request page in a WebView under a toolbar and a status text. onCreate
 * binds the views, colours the toolbar, installs the WebViewClient and settings, and then calls
 * openHomeUrl to build the start URL from DataHelper values and load it. The client shows a wait
 * text or a network-failure text, and rebuilds the home URL once when the web login page appears.
 * The back key sends any page whose URL lacks home back to the start URL, and the home menu item
 * closes the activity at once.
 */
package br.com.gardatix.tms.modules.novasolicitacao;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.views.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

public class NovaSolicitacao extends Activity
{
    /**
     * These fields are set by NovaSolicitacao$$ViewBinder.bind through ButterKnife.bind in
     * onCreate, so they are null before that call.
     */
    @Bind(R.id.toolbar)
    public Toolbar toolbar;

    @Bind(R.id.web_view)
    WebView webView;

    @Bind(R.id.txtMensagem)
    TextView txtMensagem;

    DataHelper dataHelper;

    // Set once the home URL was rebuilt for the web app's login page.
    boolean homeReopened;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novasolicitacao);
        // This must follow setContentView, because the views are looked up by id in that layout.
        ButterKnife.bind(this);
        Application.trackScreen("NovaSolicitacao");
        toolbar.setTitle(getString(R.string.label_newRequest));
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            // Color.parseColor throws IllegalArgumentException if the agency colour string cannot
            // be parsed.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
        }
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this same WebView. Returning true keeps the system from
                // handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                txtMensagem.setVisibility(View.VISIBLE);
                txtMensagem.setText(getString(R.string.message_please_wait));
                // The first login-page redirect rebuilds the home URL so the token and login are
                // sent again. In that case super.onPageStarted is skipped. A login page that comes
                // back after that stays, so a rejected login does not loop.
                if(url != null && url.contains("mobile3/login.aspx") && !homeReopened) {
                    homeReopened = true;
                    openHomeUrl(true);
                } else
                    super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // This only hides the status text. Unlike Fechamento, there is no success-page or
                // home-page handling here.
                txtMensagem.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                txtMensagem.setVisibility(View.VISIBLE);
                // Network-level failures show the internet-failure message in place of the wait
                // text.
                txtMensagem.setText(getString(R.string.message_internet_fail));
            }

            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view,request,errorResponse);

            }
        });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        openHomeUrl(false);
    }

    @Override
    public void onBackPressed()
    {
        // When there is history and the URL does not contain home, the start URL is rebuilt and
        // loaded instead of stepping back. On any home URL, or with no history, the activity
        // closes.
        if (webView.canGoBack() && !webView.getUrl().contains("home"))
            openHomeUrl(false);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_novasolicitacao, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Closes the activity without confirmation. False is returned for every item.
        if (item.getItemId() == R.id.action_home)
            finish();
        return false;
    }

    /**
     * Builds the start URL the same way as Fechamento.openHomeUrl, but without routeMobile and
     * idioma. Example: server S/, agency ag, no ArgoWeb, token x:T and login u give
     * S/ag/nextgen/default.aspx?fromMobile=true&token=T&login=u. The token part after the first
     * ':' is added only when it exists, and cliente only when it is non-empty.
     */
    public void openHomeUrl(boolean reload)
    {
        dataHelper = new DataHelper(this);
        String url = dataHelper.getUrlSolicitacao();
        String urlServidor;
        if (url != null && !"".equals(dataHelper.getUrlSolicitacao()))
            urlServidor = dataHelper.getUrlSolicitacao();
        else
            urlServidor = dataHelper.getUrlWS();

        if (urlServidor == null || urlServidor.length() == 0)
            urlServidor = "https://www.tms-vendor.example/";

        StringBuilder urlSolicitacao = new StringBuilder();
        urlSolicitacao.append(urlServidor);

        // The development server URL already includes the agency path
        if (!urlServidor.contains("https://dev.tms-vendor.example/mobile/"))
            urlSolicitacao.append(dataHelper.getUrlAgencia());

        if (dataHelper.getUrlArgoWeb() != null && !"".equals(dataHelper.getUrlArgoWeb()))
            urlSolicitacao.append("/" + dataHelper.getUrlArgoWeb());
        else
            urlSolicitacao.append("/nextgen");

        urlSolicitacao.append("/default.aspx?fromMobile=true");

        String[] arrayToken = dataHelper.getToken().split(":");
        if (arrayToken.length > 1)
            urlSolicitacao.append("&token=").append(arrayToken[1]);

        urlSolicitacao.append("&login=").append(dataHelper.getLogin());

        String urlCliente = dataHelper.getUrlCliente();
        if (urlCliente != null && urlCliente.length() > 0)
            urlSolicitacao.append("&cliente=").append(urlCliente);

        url = urlSolicitacao.toString();
        // History and form data are cleared before the load, while the in-memory cache is cleared
        // after loadUrl has been issued. When reload is true, as in the login-page case, the load
        // is repeated.
        webView.clearMatches();
        webView.clearFormData();
        webView.clearHistory();
        webView.loadUrl(url);
        webView.clearCache(false);
        if (reload)
            webView.reload();
    }

}
