/*
 * Runs the web app's expense-report flow inside a WebView, with a toolbar and a status text above
 * it. onCreate binds the views, colours the toolbar, installs a WebViewClient and settings, and
 * then calls openHomeUrl, which builds the start URL from DataHelper values and loads it. The
 * client shows a wait text or a network-failure text, rebuilds the home URL once when the web
 * login page appears, closes the activity when the success page finishes, and hides the back arrow
 * on home pages. The back key and the arrow step back through WebView history, and the home menu
 * item closes the activity only after a yes.
 */
package br.com.gardatix.tms.modules.novasolicitacao;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class Fechamento extends Activity
{
    /**
     * toolbar, webView and txtMensagem are set by Fechamento$$ViewBinder.bind through
     * ButterKnife.bind in onCreate, so they are null before that call.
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
        setContentView(R.layout.activity_fechamento);
        // This must follow setContentView, because the binder looks the views up by id in the
        // layout just set.
        ButterKnife.bind(this);
        Application.trackScreen("Fechamento");
        toolbar.setTitle(getString(R.string.menu_ExpenseReport));
        // setSupportActionBar must come first so that getSupportActionBar returns this toolbar.
        // Color.parseColor throws IllegalArgumentException for an agency colour string it cannot
        // parse.
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
        }
        // The arrow starts out enabled, and onPageFinished turns it off on home pages.
        enableBackButton();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView. Returning true keeps the system from
                // handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The wait text appears on every page start, and onPageFinished hides it.
                txtMensagem.setVisibility(View.VISIBLE);
                txtMensagem.setText(getString(R.string.message_please_wait));
                // When the web app lands on its login page, the home URL is rebuilt once so the
                // token and login are sent again. In that case super.onPageStarted is not called.
                // A login page that comes back after that stays, so a rejected login does not loop.
                if (url != null && url.contains("mobile3/login.aspx") && !homeReopened) {
                    homeReopened = true;
                    openHomeUrl(true);
                } else
                    super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On the success page, finish is called first and the WebView data is cleared
                // afterwards. A URL containing /home removes the arrow and its click handler. Only
                // a null URL turns the arrow back on here, so later non-home pages leave it off.
                super.onPageFinished(view, url);
                txtMensagem.setVisibility(View.GONE);
                if (url != null) {
                    if (url.contains("aprovacaoDespesasSucesso/concluido")) {
                        finish();
                        if (webView != null)
                            clearWebview();
                    } else {
                        if (url.contains("/home"))
                            disableBackButton();
                    }
                } else
                    enableBackButton();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Network-level failures replace the wait text with the internet-failure message.
                super.onReceivedError(view, request, error);
                txtMensagem.setVisibility(View.VISIBLE);
                txtMensagem.setText(getString(R.string.message_internet_fail));
            }

            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                // HTTP error statuses get only the default handling, and no message is shown.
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

    private void enableBackButton()
    {
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The arrow routes to onBackPressed, so it walks WebView history the same way the back
            // key does.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void disableBackButton()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Steps back through the WebView pages first, and closes the activity only when there is
        // no earlier page.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fechamento, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home item is handled, and it asks for confirmation first. The null listener on
        // No just closes the dialog. Returning false for every item leaves the event marked
        // unhandled.
        if (item.getItemId() == R.id.action_home)
        {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.menu_ExpenseReportCancelMsg)).setTitle(getString(R.string.menu_ExpenseReportCancelTitle)).create();
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.label_no), (DialogInterface.OnClickListener)null);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.label_yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            dialog.show();
        }
        return false;
    }

    /**
     * Builds and loads the expense start URL. The server is getUrlSolicitacao if it is non-empty,
     * otherwise getUrlWS, otherwise the fixed default. Next comes the agency path, which is
     * skipped for the development server, and then '/' plus getUrlArgoWeb, or '/nextgen'. Example:
     * server S/, agency ag, no ArgoWeb, locale en_US, token x:T, login u and no client give
     * S/ag/nextgen/default.aspx?fromMobile=true&routeMobile=expense&idioma=en-us&token=T&login=u.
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

        StringBuilder urlFechamento = new StringBuilder();
        urlFechamento.append(urlServidor);

        // The development server URL already includes the agency path
        if (!urlServidor.contains("https://dev.tms-vendor.example/mobile/"))
            urlFechamento.append(dataHelper.getUrlAgencia());

        if (dataHelper.getUrlArgoWeb() != null && !"".equals(dataHelper.getUrlArgoWeb()))
            urlFechamento.append("/" + dataHelper.getUrlArgoWeb());
        else
            urlFechamento.append("/nextgen");


        String idioma = "";
        String lang = getResources().getConfiguration().locale.toString();
        // The locale text is checked in order: pt_BR gives pt-br and en_GB gives en-us. A locale
        // that matches none of the checks, such as fr_FR, leaves idioma empty.
        if (lang.contains("en"))
            idioma = "en-us";
        else if (lang.contains("es"))
            idioma = "es-es";
        else if (lang.contains("pt"))
            idioma = "pt-br";

        urlFechamento.append("/default.aspx?fromMobile=true&routeMobile=expense&idioma=".concat(idioma));

        // Only the part after the first ':' is sent. So x:T gives token=T, x:T:U still gives T,
        // and a token with no ':' adds no token parameter.
        String[] arrayToken = dataHelper.getToken().split(":");
        if (arrayToken.length > 1)
            urlFechamento.append("&token=").append(arrayToken[1]);

        urlFechamento.append("&login=").append(dataHelper.getLogin());

        String urlCliente = dataHelper.getUrlCliente();
        if (urlCliente != null && urlCliente.length() > 0)
            urlFechamento.append("&cliente=").append(urlCliente);

        url = urlFechamento.toString();

        // Matches, form data, history and the in-memory cache are all cleared before the new URL
        // is loaded. When reload is true, as in the login-page case, the load is followed by a
        // reload.
        clearWebview();
        webView.loadUrl(url);
        if (reload)
            webView.reload();
    }

    private void clearWebview()
    {
        // Passing false to clearCache drops the memory cache but keeps the disk cache files.
        webView.clearMatches();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearCache(false);
    }
}
