/*
 * Tests the WebView screens under Robolectric against TestBackend: WebCheckinActivity loads the
 * airline's check-in address or closes with a toast, NovaSolicitacao and NovaSolicitacaoDoor2Door
 * load the web system's home for the logged user, and Fechamento finishes once the success page is
 * reached. loaded reads the last URL a screen's WebView was asked to load. home builds the
 * expected home address and fetches it over HTTP, so a passing comparison also means the backend
 * serves that page for maria.
 */
package br.com.gardatix.tms.trips;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.modules.novasolicitacao.Fechamento;
import br.com.gardatix.tms.modules.novasolicitacao.NovaSolicitacao;
import br.com.gardatix.tms.modules.novasolicitacao.NovaSolicitacaoDoor2Door;
import br.com.gardatix.tms.modules.solicitacoes.DetalheSolicitacaoActivity;
import br.com.gardatix.tms.modules.webcheckin.WebCheckinActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The screens that show the web system's pages and the airline's check-in page. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private static String loaded(android.app.Activity activity) {
        // Null until the screen has loaded something, which is why callers wait on it.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** The web system's home for maria, as the address built from the login's Dominio. */
    private static String home(String query) throws Exception {
        // Compared to the screen's URL as a plain string, so the parameter order here must match
        // the app's exactly; query goes between fromMobile and the token.
        String url = TestBackend.server().url() + "agencia/nextgen/default.aspx?fromMobile=true" + query + "&token=abc123&login=maria&cliente=acme";
        // try-with-resources closes the response and its body after the checks.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("Maria Souza"));
        }
        return url;
    }

    @Test
    public void theFlightPageOpensTheAirlinesCheckIn() throws Exception {
        // Keeps the trip detail's images from being fetched over the network during the test.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        DetalheSolicitacaoActivity trip = TripDetailTest.openTrip(app, "sol-1001");
        View flight = TripDetailTest.page(trip, 1);
        assertEquals(View.VISIBLE, flight.findViewById(R.id.txt_web_checkin).getVisibility());
        flight.findViewById(R.id.txt_web_checkin).performClick();
        Intent checkin = shadowOf(trip).getNextStartedActivity();
        assertEquals("TP", checkin.getStringExtra("br.com.argo.expense.EXTRA_CIA_AEREA"));

        // Robolectric only records the started intent, so the test builds the check-in screen
        // itself from that same intent.
        WebCheckinActivity activity = Robolectric.buildActivity(WebCheckinActivity.class, checkin).setup().get();
        // The check-in address is fetched in the background, so the WebView loads it some time
        // after setup.
        waitFor(() -> loaded(activity) != null);
        assertEquals("https://checkin.tp-air.example/web-checkin", loaded(activity));

        // an airline without web check-in: the screen says so and closes
        WebCheckinActivity none = Robolectric.buildActivity(WebCheckinActivity.class,
                new Intent(app, WebCheckinActivity.class).putExtra("br.com.argo.expense.EXTRA_CIA_AEREA", "ZZ")).setup().get();
        // An unknown airline code ends with the same internet-failure toast as a failed request,
        // not a message of its own.
        waitFor(none::isFinishing);
        assertEquals(app.getString(R.string.message_internet_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCheckInAddressAnsweredWithNoContentClosesTheScreen() throws Exception {
        // Port 0 lets the system pick a free port, read back below from getAddress.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer there is no body, so the reply is a bare 204.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            TestBackend.logIn(app, "maria");
            // Set after logIn so that it replaces the web service address the login stored,
            // pointing the check-in lookup at the empty server.
            new DataHelper(app).setUrlWS("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            WebCheckinActivity activity = Robolectric.buildActivity(WebCheckinActivity.class,
                    new Intent(app, WebCheckinActivity.class).putExtra("br.com.argo.expense.EXTRA_CIA_AEREA", "TP")).setup().get();
            waitFor(activity::isFinishing);
            assertEquals(app.getString(R.string.message_internet_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void aLoginPageThatComesBackReopensTheHomeOnlyOnce() throws Exception {
        TestBackend.logIn(app, "maria");
        String login = TestBackend.server().url() + "agencia/mobile3/login.aspx";
        for (android.app.Activity activity : new android.app.Activity[]{
                Robolectric.buildActivity(Fechamento.class).setup().get(), Robolectric.buildActivity(NovaSolicitacao.class).setup().get()}) {
            WebView web = activity.findViewById(R.id.web_view);
            // Reporting the login page twice checks that only the first sends the WebView back to
            // the home page, so a login page that keeps returning cannot start a reload loop.
            shadowOf(web).getWebViewClient().onPageStarted(web, login, null);
            shadowOf(web).getWebViewClient().onPageStarted(web, login, null);
            assertEquals(1, shadowOf(web).getReloadInvocations());
        }
    }

    @Test
    public void newRequestPagesOpenTheWebSystemForTheLoggedUser() throws Exception {
        TestBackend.logIn(app, "maria");
        // home is called only after the screen is built, and its URL uses the token and login that
        // logIn stored.
        assertEquals(home(""), loaded(Robolectric.buildActivity(NovaSolicitacao.class).setup().get()));
        NovaSolicitacaoDoor2Door door2door = Robolectric.buildActivity(NovaSolicitacaoDoor2Door.class).setup().get();
        assertEquals(home(""), loaded(door2door));
        assertEquals(app.getString(R.string.label_door2door), door2door.toolbar.getTitle().toString());
    }

    @Test
    public void closingEndsOnTheSuccessPage() throws Exception {
        TestBackend.logIn(app, "maria");
        Fechamento activity = Robolectric.buildActivity(Fechamento.class).setup().get();
        String home = home("&routeMobile=expense&idioma=en-us");
        assertEquals(home, loaded(activity));

        WebView web = activity.findViewById(R.id.web_view);
        // Finishing the home page itself must not close the screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, home);
        assertTrue(!activity.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, TestBackend.server().url() + "agencia/nextgen/aprovacaoDespesasSucesso/concluido");
        // Runs whatever the page callback posted to the main thread, since the close need not
        // happen inside onPageFinished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
