/*
 * Tests MenuActivity against the TestBackend server: setup logs in and edits preferences or the
 * server state, then the activity is built and waitFor polls until its background refresh lands.
 * Opening refreshes the web address, the email, the push token on the server and the cached
 * categories and currencies; a refused session and a logout both end on QrCodeLoginActivity. The
 * currency refresh is run directly through GetCurrenciesTask to check that a failed read is
 * downloaded again on the next refresh. The update check reads a minimum version from
 * FirebaseRemoteConfig defaults, which the test resets afterwards.
 */
package br.com.gardatix.tms.menu;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.argomobile.tasks.GetCurrenciesTask;
import br.com.gardatix.tms.BuildConfig;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.interfaces.DatabaseModel;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.modules.login.QrCodeLoginActivity;
import br.com.gardatix.tms.modules.menu.MenuActivity;

/** The main menu: session check and refresh, logout and the update check, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * The application that DataHelper and the database share with the activities built in each
     * test.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private final DataHelper dataHelper = new DataHelper(app);

    @Test
    public void openingRefreshesTheSessionAndTheCachedData() throws Exception {
        TestBackend.logIn(app, "maria");
        // An empty email, so the refresh has to fetch it.
        dataHelper.setEmail("");
        ObjectNode device = device("maria", "old-token");
        // Asks for a token change from old-token to new-token; the refresh must rewrite the
        // server's device id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AlterarTokenFCM", "true")
                .putString("TokenFCM", "new-token").putString("TokenFCMOld", "old-token").apply();
        JsonNode state = TestBackend.server().state();

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Waits until the cached categories equal those of the server's first client, the cached
        // currencies equal the server's, and the device carries the new token.
        waitFor(() -> rows(new Category()) == state.path("clientes").get(0).path("categorias").size()
                && rows(new Currency()) == state.path("moedas").size() && device.path("idDispositivo").asText().equals("new-token"));

        assertEquals("nextgen", dataHelper.getUrlArgoWeb());
        assertEquals("maria@acme.example", dataHelper.getEmail());
        assertTrue(((TextView) menu.findViewById(R.id.nome_usuario)).getText().toString().startsWith("Maria Souza"));
        // The user's name heads the drawer, and the approvals entry is shown for this user.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.view_aprovacoes).getVisibility());
    }

    @Test
    public void aCurrencyListThatFailsToReadIsDownloadedOnTheNextRefresh() throws Exception {
        TestBackend.logIn(app, "maria");
        ObjectNode state = TestBackend.server().state();
        JsonNode moedas = state.get("moedas");
        // A string in place of the currency array makes reading the list fail; the finally block
        // puts the array back whatever the outcome.
        state.put("moedas", "indisponivel");
        try {
            assertNotNull(refreshCurrencies());
        } finally {
            state.set("moedas", moedas);
        }
        // With the array back, the same refresh succeeds and caches one row per server currency.
        assertNull(refreshCurrencies());
        assertEquals(moedas.size(), rows(new Currency()));
    }

    @Test
    public void aRefusedSessionLogsOut() throws Exception {
        TestBackend.logIn(app, "maria");
        // A token the server refuses, so the session check logs out.
        dataHelper.setToken("token:revoked");

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitFor(menu::isFinishing);

        assertFalse(dataHelper.isUsuarioLogado());
        assertEquals(QrCodeLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorOnTheSessionCheckKeepsTheSessionAndTheWebAddress() throws Exception {
        TestBackend.logIn(app, "maria");
        dataHelper.setUrlArgoWeb("nextgen");
        // An unknown agency makes the session check fail on the server side, which must keep both
        // the session and the web address.
        dataHelper.setUrlAgencia("unknown-agency");

        Robolectric.buildActivity(MenuActivity.class).setup();
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only after
        // the menu's earlier tasks are done.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);

        assertEquals("nextgen", dataHelper.getUrlArgoWeb());
        assertTrue(dataHelper.isUsuarioLogado());
    }

    @Test
    public void logoutEndsTheDeviceAndTheSession() throws Exception {
        TestBackend.logIn(app, "maria");
        ObjectNode device = device("maria", "logout-token");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TokenFCM", "logout-token").apply();

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(menu::isFinishing);

        // Logout deactivates the device on the server, clears the login and the cached currencies
        // and opens the QR code login.
        assertFalse(device.path("ativo").asBoolean());
        assertFalse(dataHelper.isUsuarioLogado());
        assertEquals("", dataHelper.getLogin());
        assertEquals(0, rows(new Currency()));
        assertEquals(QrCodeLoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOldVersionIsAskedToUpdate() {
        // The minimum version is one above the installed version code, so the update message must
        // show. The finally block clears the defaults for the other tests.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(Constants.MIN_VERSION_APP, (Object) (BuildConfig.VERSION_CODE + 1)));
        try {
            TestBackend.logIn(app, "maria");
            Robolectric.buildActivity(MenuActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(app.getString(R.string.message_update_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        }
    }

    /** Runs the menu's currency refresh for maria and returns its error, null on success. */
    private String refreshCurrencies() throws InterruptedException {
        // An array inside the reference, so a null error can be told apart from no answer yet.
        AtomicReference<String[]> result = new AtomicReference<>();
        new GetCurrenciesTask(app, (error, bundle) -> {
            result.set(new String[]{error});
            // The callback has to return a value; null is enough here.
            return null;
        }).execute("maria");
        waitFor(() -> result.get() != null);
        return result.get()[0];
    }

    /** An active device of this user on the server. */
    private static ObjectNode device(String login, String id) {
        // Added to the live server state, so the test can read later changes that the server makes
        // to this device.
        return ((ArrayNode) TestBackend.server().state().path("dispositivos")).addObject()
                .put("login", login).put("idDispositivo", id).put("ativo", true);
    }

    /** This user's rows of the model's table. */
    private int rows(DatabaseModel model) {
        List<?> rows = ExpenseDatabase.getInstance(app).selectWhere(model, "COL_USER_ID=?", new String[]{"maria"});
        // Counts zero when the select returns null.
        return rows == null ? 0 : rows.size();
    }
}
