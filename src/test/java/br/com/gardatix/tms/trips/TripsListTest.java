/*
 * Exercises the trips list screen under Robolectric with maria logged into TestBackend: openList
 * builds SolicitacoesActivity and waits for its asynchronous download to fill the RecyclerView,
 * and row binds single rows so the tests can read or click them. The tests check the rows shown,
 * the detail intent, the select-mode result and the error dialog on a failed download. The last
 * test drives ListItinerariesTask directly against trips it appends to the backend's shared state,
 * and removes them afterwards.
 */
package br.com.gardatix.tms.trips;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import br.com.gardatix.argomobile.tasks.ListItinerariesTask;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.modules.solicitacoes.DetalheSolicitacaoActivity;
import br.com.gardatix.tms.modules.solicitacoes.SolicitacoesActivity;

/** My trips: the list from the backend stand-in, its select mode and the incremental download window. */
@RunWith(RobolectricTestRunner.class)
public class TripsListTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /** Builds and binds row i of a list, as the RecyclerView would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View row(RecyclerView list, int i) {
        // Makes and binds a holder the way RecyclerView would, but the view is never attached to
        // the list, so only what the adapter sets while binding (texts, visibility, click
        // listeners) can be checked on it.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static SolicitacoesActivity openList(Intent intent) throws Exception {
        SolicitacoesActivity activity = Robolectric.buildActivity(SolicitacoesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The rows arrive after the background download, so setup alone can return an empty list;
        // this waits for at least one row and so only suits lists that end up non-empty.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void listsMyBilledTripsAndOpensOne() throws Exception {
        TestBackend.logIn(app, "maria");
        SolicitacoesActivity activity = openList(new Intent(app, SolicitacoesActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // maria's two billed trips, ordered by start date; her cancelled trip and joao's are not listed
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("1002", ((TextView) first.findViewById(R.id.txtOs)).getText().toString());
        assertEquals("Rio de Janeiro", ((TextView) first.findViewById(R.id.txtCity)).getText().toString());
        // Trip 1002 shows the airplane icon and hides the car icon, so this checks the icon choice
        // for a flight.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imgCarItinerary).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgAirplaneItinerary).getVisibility());

        // Row 1 is trip 1001, the later of the two by start date; the click should only record a
        // started intent, not open the screen.
        row(list, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalheSolicitacaoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sol-1001", detail.getStringExtra("br.com.argo.expense.EXTRA_SOLICITACAO_ID"));
        // Defaults to false, so the assertion passes only when the list really set the web
        // check-in flag.
        assertTrue(detail.getBooleanExtra("br.com.argo.expense.EXTRA_PERMITE_WEBCHECKIN", false));
    }

    @Test
    public void inSelectModeATapReturnsTheTripToTheExpense() throws Exception {
        TestBackend.logIn(app, "maria");
        Intent intent = new Intent(app, SolicitacoesActivity.class).putExtra("br.com.argo.expense.EXTRA_SELECT_ITEM", true);
        SolicitacoesActivity activity = openList(intent);

        // Row 0 is trip 1002, which the result extra must then carry.
        row(activity.findViewById(R.id.recycler_view), 0).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Solicitacao chosen = (Solicitacao) shadow.getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_SELECTED_ITEM");
        assertEquals(1002, chosen.getNroSolic());
    }

    @Test
    public void aFailedDownloadSaysSoAndStopsTheRefresh() throws Exception {
        TestBackend.logIn(app, "maria");
        // Overwrites the token that logIn stored, so the list's download fails.
        new DataHelper(app).setToken("token:revoked");
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are queued here instead of run, so the download cannot finish before
        // refreshing is switched on at the next lines and the check that it stopped means
        // something.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        SolicitacoesActivity activity = Robolectric.buildActivity(SolicitacoesActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_layout);
        refresh.setRefreshing(true);

        // Runs only the queued background work; idling the main looper then delivers the result,
        // which shows the dialog.
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.message_itineraries_update_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anIncrementalDownloadAsksForTwoDaysAroundTheLastChange() throws Exception {
        TestBackend.logIn(app, "maria");
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 86400000L;
        // With now = T, the last change is T − 1 day, the inside trip changed at T − 2 days and
        // the outside one at T − 5 days.
        long lastChange = System.currentTimeMillis() - day;
        DataHelper dataHelper = new DataHelper(app);
        // Turns on the incremental download, whose window starts from the last change date stored
        // below.
        dataHelper.setDownloadItineraries(true);
        dataHelper.setLastSolicDate(lastChange);
        // The backend's live trip array: trips appended to it are served at once, so they must be
        // removed in the finally block.
        ArrayNode trips = (ArrayNode) TestBackend.server().state().path("solicitacoes");
        ObjectNode inside = trip(trips, "sol-9101", 9101, new Date(lastChange - day));
        ObjectNode outside = trip(trips, "sol-9102", 9102, new Date(lastChange - 4 * day));
        try {
            AtomicReference<List<Solicitacao>> listed = new AtomicReference<>();
            // On error the callback stores an empty list, so the wait ends either way and the
            // assertions report what went wrong.
            new ListItinerariesTask(app, (error, data) -> {
                listed.set(error == null ? (List<Solicitacao>) data.getSerializable("br.com.argo.expense.EXTRA_SOLICITACOES") : new ArrayList<>());
                return null;
            }).execute("maria");
            waitFor(() -> listed.get() != null);

            List<Long> numbers = new ArrayList<>();
            for (Solicitacao s : listed.get())
                numbers.add(s.getNroSolic());
            // The list of numbers is the failure message, showing what the download actually
            // returned.
            assertTrue(numbers.toString(), numbers.contains(9101L));
            assertFalse(numbers.toString(), numbers.contains(9102L));
            // the newest change seen becomes the start of the next window
            assertEquals(inside.path("DataAlteracao").asText(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(dataHelper.getLastSolicDate())));
        } finally {
            // trip() appends at the end, so removing the last element twice takes out both added
            // trips and leaves the shared state as other tests expect.
            trips.remove(trips.size() - 1);
            trips.remove(trips.size() - 1);
        }
    }

    private static ObjectNode trip(ArrayNode trips, String id, int number, Date changed) {
        // A deep copy of the trip at index 1, so the backend's own trip stays unchanged; the array
        // needs at least two trips.
        ObjectNode trip = trips.get(1).deepCopy();
        // Seconds are written as 00, a whole-minute text, which the final assertion compares
        // against the stored last date after it is formatted with its seconds.
        trip.put("DataAlteracao", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00").format(changed));
        ((ObjectNode) trip.path("detalhe")).put("SolicitacaoId", id).put("NroSolic", number);
        trips.add(trip);
        return trip;
    }
}
