/*
 * Drives the trip detail screen under Robolectric against TestBackend, whose JSON state the tests
 * read and edit. openTrip logs in, runs ListItinerariesTask to completion the way the trip list
 * does, then starts DetalheSolicitacaoActivity for one request id and waits for its pager adapter.
 * page selects a tab, runs the pending main-looper work and returns that fragment's view. Tests
 * that change the backend state undo the change in a finally block, so later tests start from the
 * same data. The checks cover page titles and contents, the locator copy dialog, the expenses
 * tab's merging, deletion and sync, and the alarm behind the trip reminder.
 */
package br.com.gardatix.tms.trips;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.argomobile.tasks.ListItinerariesTask;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.adapters.ExpenseAdapter;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.modules.solicitacoes.DetalheSolicitacaoActivity;
import br.com.gardatix.tms.utils.DateUtils;

/** A trip's detail: its pages, the flight page's locator and weather, the expenses tab and the reminder. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {

    /**
     * Context used by openTrip, the expense database and the system-service shadows.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void noImageDownloads() {
        // airline logos and hotel maps come from outside hosts
        ImageLoader.getInstance().denyNetworkDownloads(true);
    }

    /** Logs maria in, downloads her trips as the list does, and opens one of them. */
    static DetalheSolicitacaoActivity openTrip(Application app, String id) throws Exception {
        // Logs in before the download, which is then started for the same user name.
        TestBackend.logIn(app, "maria");
        AtomicBoolean listed = new AtomicBoolean();
        // The callback only marks the download as finished, so the activity below starts after it
        // completes.
        new ListItinerariesTask(app, (error, data) -> {
            listed.set(true);
            return null;
        }).execute("maria");
        waitFor(listed::get);
        // The request id chooses the trip, and the extra allows web check-in.
        Intent intent = new Intent(app, DetalheSolicitacaoActivity.class)
                .putExtra("br.com.argo.expense.EXTRA_SOLICITACAO_ID", id)
                .putExtra("br.com.argo.expense.EXTRA_PERMITE_WEBCHECKIN", true);
        // setup takes the activity through its start-up lifecycle to a resumed, visible state.
        DetalheSolicitacaoActivity activity = Robolectric.buildActivity(DetalheSolicitacaoActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Callers read titles and fragments through the adapter, so the helper waits until one is
        // attached.
        waitFor(() -> pager.getAdapter() != null);
        return activity;
    }

    static View page(DetalheSolicitacaoActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(index);
        // Idling the main looper lets the pager attach the selected fragment and build its view
        // before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * A wrong id or a view that is not a TextView throws here, and the test fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOnePagePerSegmentWithTheWeatherAndCopiesTheLocator() throws Exception {
        DetalheSolicitacaoActivity activity = openTrip(app, "sol-1001");
        ViewPager pager = activity.findViewById(R.id.pager);

        StringBuilder titles = new StringBuilder();
        // Titles are joined with '|' so their whole order fits one assertion: summary, one page
        // per segment (two flights, a bus, a hotel, a rental), then expenses.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.append(pager.getAdapter().getPageTitle(i)).append('|');
        assertEquals("Resumo|Aéreo|Aéreo|Rodoviário|Hotel|Locação|Despesas|", titles.toString());

        View summary = page(activity, 0);
        assertEquals("Maria Souza", text(summary, R.id.txtApprovalUser));
        assertEquals("CC10 - Comercial", text(summary, R.id.txtApprovalCC));
        assertEquals(7, ((ListView) summary.findViewById(R.id.listView)).getAdapter().getCount());

        View flight = page(activity, 1);
        assertEquals("TPX7Q2", text(flight, R.id.txt_localizador));
        assertEquals("TP-88", text(flight, R.id.txt_flight));
        // The weather panel turns visible only when its data arrives, so the city is read after
        // that.
        waitFor(() -> flight.findViewById(R.id.weatherLayout).getVisibility() == View.VISIBLE);
        assertEquals("Lisboa", text(flight, R.id.weatherCity));

        // Clicking the locator opens a confirmation dialog, and its positive button puts the
        // locator on the clipboard.
        flight.findViewById(R.id.txt_localizador).performClick();
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_copy_locator), shadowOf(copy).getMessage().toString());
        copy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TPX7Q2", ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getText().toString());

        // Indexes 3 to 5 follow the title order above: bus, hotel, rental.
        View bus = page(activity, 3);
        assertEquals("Rede Expressos", text(bus, R.id.txt_operator));
        View hotel = page(activity, 4);
        assertEquals("Hotel Avenida", text(hotel, R.id.txtHotelName));
        View rental = page(activity, 5);
        assertEquals("Auto Rent", text(rental, R.id.txtLocadora));
    }

    @Test
    public void theSummaryKeepsItsRowsWithoutACostCentreOrAnObservation() throws Exception {
        // First request's detail in the backend state; editing this tree changes what the next
        // openTrip download receives.
        ObjectNode trip = (ObjectNode) TestBackend.server().state().path("solicitacoes").get(0).path("detalhe");
        // Saved so the finally block can put it back.
        JsonNode rateio = trip.get("SolRateio");
        ObjectNode hotel = (ObjectNode) trip.path("SolHospedagemSolicitado").get(0);
        // SolRateio becomes JSON null and the hotel request loses its Observacao.
        trip.putNull("SolRateio");
        hotel.remove("Observacao");
        try {
            View summary = page(openTrip(app, "sol-1001"), 0);
            // Still seven rows, the same count as with the full data.
            assertEquals(7, ((ListView) summary.findViewById(R.id.listView)).getAdapter().getCount());
        } finally {
            trip.set("SolRateio", rateio);
            hotel.put("Observacao", "Perto do cliente");
        }
    }

    @Test
    public void theExpensesTabShowsLocalAndPortalExpensesOnce() throws Exception {
        // An already-synced local expense whose external guid matches the TransacaoMobileId of the
        // portal row added below.
        Expense local = new Expense();
        local.setUserId("maria");
        local.setNroSol(1001);
        local.setValue(45.0);
        local.setCurrency("EUR");
        local.setDescription("Jantar");
        local.setDate(System.currentTimeMillis());
        local.setCorporate(true);
        local.setSync(true);
        local.setExtGuid("trx-7001");
        ExpenseDatabase.getInstance(app).insert(local);
        ArrayNode synced = (ArrayNode) TestBackend.server().state().path("despesas");
        // Portal copy of the local expense: same login, request number and transaction id.
        synced.addObject().put("login", "maria").put("nroSolic", 1001).put("TransacaoMobileId", "trx-7001")
                .put("Moeda", "EUR").put("Valor", 45.0).put("Reembolsado", true).put("DespesaId", "cat-alim").put("DataDespesa", "2027-03-12T20:00:00");
        try {
            DetalheSolicitacaoActivity activity = openTrip(app, "sol-1001");
            View expenses = page(activity, 6);
            RecyclerView list = expenses.findViewById(R.id.recycler_view_os_expenses);
            // The tab fills its list asynchronously, so the count is checked only after it becomes
            // nonzero.
            waitFor(() -> list.getAdapter().getItemCount() > 0);

            // the local expense, plus the portal's taxi; the portal copy of the local one is skipped
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, expenses.findViewById(R.id.alerta).getVisibility());
            // one summary row per currency: advance 6 x 50, expenses 32.50 + 45
            ListView summary = expenses.findViewById(R.id.list_view_resumo);
            assertEquals(1, summary.getAdapter().getCount());
            View eur = summary.getAdapter().getView(0, null, summary);
            assertEquals("EUR", text(eur, R.id.moeda));
            // startsWith keeps the checks free of decimal and currency formatting; 77 is the start
            // of 77.50.
            assertTrue(text(eur, R.id.adiantamento).startsWith("300"));
            assertTrue(text(eur, R.id.despesa).startsWith("77"));
        } finally {
            // Drops the row appended above, so the backend state is as it was before the test.
            synced.remove(synced.size() - 1);
        }
    }

    @Test
    public void theExpensesTabDeletesTheChosenExpenseAndSyncsTheRest() throws Exception {
        // Stores the category that the helper's expenses refer to.
        ExpenseDatabase.getInstance(app).insert(new Category("cat-alim", "Alimentacao"));
        expense("Almoco", System.currentTimeMillis());
        // Jantar is dated one day, 86,400,000 ms, before Almoco.
        expense("Jantar", System.currentTimeMillis() - 86400000L);
        ArrayNode synced = (ArrayNode) TestBackend.server().state().path("despesas");
        // Size before the test, used to count the rows the sync adds and to trim them afterwards.
        int before = synced.size();
        try {
            DetalheSolicitacaoActivity activity = openTrip(app, "sol-1001");
            RecyclerView list = page(activity, 6).findViewById(R.id.recycler_view_os_expenses);
            // Three rows: the two local expenses and one more from the portal.
            waitFor(() -> list.getAdapter().getItemCount() == 3);

            ExpenseAdapter adapter = (ExpenseAdapter) list.getAdapter();
            // deleteExpenses acts on the adapter's selected items, so Jantar is selected there.
            for (Expense e : adapter.getItems())
                if ("Jantar".equals(e.getDescription()))
                    adapter.getSelectedItems().add(e);
            activity.deleteExpenses();
            // Deletion ends with a toast, so the list is read after that text appears.
            waitFor(() -> app.getString(R.string.success_msg_expense_delete).equals(ShadowToast.getTextOfLatestToast()));
            StringBuilder left = new StringBuilder();
            for (Expense e : adapter.getItems())
                left.append(e.getDescription()).append('|');
            // Jantar is gone; Almoco stays, followed by the third row, whose description is
            // 3.1.01.
            assertEquals("Almoco|3.1.01|", left.toString());

            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
            waitFor(() -> app.getString(R.string.message_expenses_sync).equals(ShadowToast.getTextOfLatestToast()));
            // The sync uploads one expense, Almoco, with request 1001; the deleted Jantar is not
            // sent.
            assertEquals(before + 1, synced.size());
            assertEquals("Almoco", synced.get(before).path("Descricao").asText());
            assertEquals(1001, synced.get(before).path("nroSolic").asInt());
        } finally {
            // Removes every row the sync appended.
            while (synced.size() > before)
                synced.remove(synced.size() - 1);
        }
    }

    /**
     * Stores a 30 EUR corporate expense for maria on request 1001 with the given description and
     * date; unlike the expense in the merging test, it has a category and no external guid.
     */
    private void expense(String description, long date) {
        Expense expense = new Expense();
        expense.setUserId("maria");
        expense.setNroSol(1001);
        expense.setValue(30.0);
        expense.setCurrency("EUR");
        expense.setDescription(description);
        expense.setDate(date);
        expense.setCorporate(true);
        expense.setCategory(new Category("cat-alim", "Alimentacao"));
        ExpenseDatabase.getInstance(app).insert(expense);
    }

    @Test
    public void theTripReminderFires24HoursBeforeTheStart() throws Exception {
        openTrip(app, "sol-1001");
        // Start time the test expects for sol-1001.
        long start = DateUtils.parseDate("2027-03-10T22:00:00").getTimeInMillis();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm runs on the elapsed-realtime clock, not on wall-clock time.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Moves the wall-clock target, start − DAY, onto the elapsed clock by adding its distance
        // from now; for example, if DAY is 24 h, a start 48 h away gives a trigger 24 h from now.
        long expected = SystemClock.elapsedRealtime() + start - Constants.DAY - System.currentTimeMillis();
        // A minute of leeway covers the time that passes between scheduling the alarm and
        // computing expected.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 60000);

        // Firing the alarm and idling the main looper runs what the alarm's intent starts, which
        // posts the reminder.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Viagem Próxima", shadowOf(shown).getContentTitle().toString());
        // The channel the notification names must have been created, because on Android 8 and
        // later a notification without one is not shown.
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()) != null);
    }
}
