/*
 * Drives the approval screens in Robolectric against the stub backend. Each test first marks the
 * seed approvals it needs as pending in the server's in-memory JSON state, logs in a seed approver
 * and opens the list, waiting until its rows arrive. It then taps a row and builds the review
 * activity from the intent the list started. Assertions read both the views and the server state,
 * which approving and rejecting change in place. Because the server lives for the whole JVM, every
 * approval made pending is recorded in touched and put back by restore after each test.
 */
package br.com.gardatix.tms.approvals;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.trips.TripsListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.modules.aprovacoes.AprovacoesActivity;
import br.com.gardatix.tms.modules.aprovacoes.DetalheAprovacaoActivity;
import br.com.gardatix.tms.modules.aprovacoes.ReprovarActivity;

/** Approvals: the pending list, the three review views, approving, rejecting and the store-rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /** The approvals this test set pending, with the state they had, given back after it. */
    private final Map<ObjectNode, String> touched = new HashMap<>();

    /**
     * Runs after every test so later tests see the server state as the seed left it, not the
     * approvals this test changed.
     */
    @After
    public void restore() {
        // Puts back the recorded situacao and drops the next-approver and reason fields an
        // approval or rejection may have written. ObjectNode.put returns the node itself, which
        // lets remove chain onto it.
        touched.forEach((approval, situacao) -> approval.put("situacao", situacao).remove(Arrays.asList("proximoAprovador", "motivo")));
    }

    /** The approval of request id in the stand-in's state, pending again. */
    private ObjectNode pending(String id) {
        // Looks through the server's aprovacoes array for the entry whose detalhe.SolicitacaoId
        // matches the request id, such as "sol-2003". The list row shows that request as "OS
        // 2003".
        for (JsonNode a : TestBackend.server().state().path("aprovacoes"))
            if (a.path("detalhe").path("SolicitacaoId").asText().equals(id)) {
                // putIfAbsent keeps the situation from the first call in a test. Calling pending
                // twice for one id therefore still restores the pre-test state, not PENDENTE.
                touched.putIfAbsent((ObjectNode) a, a.path("situacao").asText());
                // The node is changed in place, so the running server treats it as pending on the
                // next request.
                return ((ObjectNode) a).put("situacao", "PENDENTE");
            }
        // An id missing from the seed fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    /**
     * Logs in as a seed approver and builds the list. It returns only once the background load has
     * filled the adapter, so callers need at least one approval pending for that user.
     */
    private AprovacoesActivity openList() throws Exception {
        TestBackend.logIn(app, "maria");
        AprovacoesActivity list = Robolectric.buildActivity(AprovacoesActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Finds a row by its label text "OS " followed by the request number, and fails if no bound
     * row matches.
     */
    private static View rowOf(AprovacoesActivity list, int nroSolic) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            if (((TextView) row.findViewById(R.id.txtSolicitacaoId)).getText().toString().equals("OS " + nroSolic))
                return row;
        }
        throw new AssertionError("no row for " + nroSolic);
    }

    /**
     * Keeps the intent that started the review so the approving test can return the review's
     * result to the list under that same request.
     */
    private Intent reviewIntent;

    /** Taps the request's row and opens the review that the list starts. */
    private DetalheAprovacaoActivity review(AprovacoesActivity list, int nroSolic) throws Exception {
        // The click makes the list start the review; getNextStartedActivity takes that intent so
        // the review can be built from it.
        rowOf(list, nroSolic).performClick();
        Intent intent = reviewIntent = shadowOf(list).getNextStartedActivity();
        DetalheAprovacaoActivity detail = Robolectric.buildActivity(DetalheAprovacaoActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager adapter appears only once the approval detail has downloaded. Idling the main
        // looper afterwards lets the page fragments create their views before summary reads them.
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Returns the view of the pager's first page, the summary.
     */
    private static View summary(DetalheAprovacaoActivity detail) {
        ViewPager pager = detail.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRequestsWaitingForMeByKind() throws Exception {
        // Three requests of different kinds: merit, expenses and a trip request.
        pending("sol-2001");
        pending("sol-2002");
        pending("sol-2003");
        // A non-zero badge count lets the last assertion show that opening the list resets it to
        // 0.
        new DataHelper(app).setBadgeCount(4L);
        AprovacoesActivity list = openList();

        assertEquals(3, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.label_merit), text(rowOf(list, 2001), R.id.lblTipoAprovacao));
        assertEquals(app.getString(R.string.label_expenses), text(rowOf(list, 2002), R.id.lblTipoAprovacao));
        View request = rowOf(list, 2003);
        assertEquals(app.getString(R.string.label_request), text(request, R.id.lblTipoAprovacao));
        // Only the trip request shows a time limit and a destination.
        assertEquals(View.VISIBLE, request.findViewById(R.id.txtTimeLimit).getVisibility());
        assertEquals("Recife", text(request, R.id.txtDestino));
        assertEquals(0L, new DataHelper(app).getBadgeCount());
    }

    @Test
    public void theListSaysWhenNothingWaitsOrTheServerFails() throws Exception {
        // This seed user has nothing pending, so the list ends with the empty message.
        TestBackend.logIn(app, "joao");
        Robolectric.buildActivity(AprovacoesActivity.class).setup();
        waitFor(() -> message().equals(app.getString(R.string.message_approvals_empty)));

        // A revoked token makes the server refuse the request, and the list shows the update error
        // instead.
        new DataHelper(app).setToken("token:revoked");
        Robolectric.buildActivity(AprovacoesActivity.class).setup();
        waitFor(() -> message().equals(app.getString(R.string.message_approvals_update_error)));
    }

    private static String message() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Gives "" when no alert dialog exists yet or it has no message. That lets waitFor check
        // the condition before any dialog is shown.
        return latest == null || shadowOf(latest).getMessage() == null ? "" : shadowOf(latest).getMessage().toString();
    }

    @Test
    public void approvingAMeritRequestNeedsTheNextApproverAndDropsItFromTheList() throws Exception {
        ObjectNode approval = pending("sol-2001");
        AprovacoesActivity list = openList();
        int before = ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        DetalheAprovacaoActivity detail = review(list, 2001);
        View page = summary(detail);
        // A merit summary lists two entries and offers the spinner for choosing the next approver.
        assertEquals(2, ((ListView) page.findViewById(R.id.listView)).getAdapter().getCount());
        AppCompatSpinner approvers = page.findViewById(R.id.spinner_aprovador);
        assertEquals(View.VISIBLE, approvers.getVisibility());

        // Approving without choosing an approver only shows the hint dialog; the server copy stays
        // PENDENTE.
        detail.findViewById(R.id.approve).performClick();
        assertEquals(app.getString(R.string.expense_approver_input_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("PENDENTE", approval.path("situacao").asText());

        // Spinner position 2 is the approver the server then stores as proximoAprovador. Idling
        // lets the selection listener run before the second tap.
        approvers.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.approve).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_approve_confirm), shadowOf(confirm).getMessage().toString());
        // The confirmation's positive button sends the approval, and the review finishes once the
        // server answers.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);

        assertEquals("APROVADA", approval.path("situacao").asText());
        assertEquals("apr-78", approval.path("proximoAprovador").asText());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Delivers the review's result to the list as onActivityResult would. With RESULT_OK the
        // list drops the row, so the count falls by one.
        shadowOf(list).receiveResult(reviewIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(before - 1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void rejectingATripRequestNeedsAJustification() throws Exception {
        ObjectNode approval = pending("sol-2003");
        AprovacoesActivity list = openList();
        DetalheAprovacaoActivity detail = review(list, 2003);
        // the trip view: the summary, then one page per flight and hotel
        ViewPager pager = detail.findViewById(R.id.pager);
        // A trip review has three pages: the summary, one flight and one hotel.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.label_hotel), pager.getAdapter().getPageTitle(2));
        assertEquals("Feira em Recife", text(summary(detail), R.id.txtApprovalCause));

        // Rejecting starts a separate activity, which is built here from the intent the review
        // started.
        detail.findViewById(R.id.reprove).performClick();
        Intent rejectIntent = shadowOf(detail).getNextStartedActivity();
        ReprovarActivity reject = Robolectric.buildActivity(ReprovarActivity.class, rejectIntent).setup().get();
        assertEquals("2003", text(reject.getWindow().getDecorView(), R.id.txtApprovalOs));
        EditText reason = reject.findViewById(R.id.editTextObservation);

        // A reason of only these spaced letters is refused with a toast, and the activity stays
        // open.
        reason.setText(" a b c ");
        reject.findViewById(R.id.reprovar).performClick();
        assertEquals(app.getString(R.string.message_invalid_justify), ShadowToast.getTextOfLatestToast());
        assertFalse(reject.isFinishing());

        // An accepted reason sends the rejection, which stores REPROVADA and the text as motivo on
        // the server.
        reason.setText("Feira adiada");
        reject.findViewById(R.id.reprovar).performClick();
        waitFor(reject::isFinishing);
        assertEquals("REPROVADA", approval.path("situacao").asText());
        assertEquals("Feira adiada", approval.path("motivo").asText());

        // Passing the rejection's RESULT_OK back to the review makes the review finish with
        // RESULT_OK too, so the result reaches the list.
        shadowOf(detail).receiveResult(rejectIntent, Activity.RESULT_OK, shadowOf(reject).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // the stand-in no longer lists it as pending
        AprovacoesActivity fresh = openList();
        RecyclerView rows = fresh.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            assertFalse(text(row(rows, i), R.id.txtSolicitacaoId).equals("OS 2003"));
    }

    @Test
    public void aFareRowThatIsNotAnObjectShowsDashes() throws Exception {
        // Appends a plain string to the fare summary array, which already held two object rows.
        // The summary then shows three rows, the third with "-" in its fields.
        ArrayNode fares = (ArrayNode) pending("sol-2003").path("detalhe").path("ResumoValores");
        fares.add("sem dados");
        try {
            ListView values = summary(review(openList(), 2003)).findViewById(R.id.resumoValores);
            assertEquals(3, values.getAdapter().getCount());
            assertEquals("-", text(values.getAdapter().getView(2, null, values), R.id.currency));
        } finally {
            // Removes the added row even if an assertion fails, since the fare array belongs to
            // the shared server state.
            fares.remove(fares.size() - 1);
        }
    }

    @Test
    public void afterAFailedDownloadRejectingSaysItCannot() throws Exception {
        pending("sol-2003");
        AprovacoesActivity list = openList();
        rowOf(list, 2003).performClick();
        // The token is revoked after the row tap but before the review is built, so the review's
        // download fails with the download error.
        new DataHelper(app).setToken("token:revoked");
        DetalheAprovacaoActivity detail = Robolectric.buildActivity(DetalheAprovacaoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> message().equals(app.getString(R.string.message_approval_download_error)));

        detail.findViewById(R.id.reprove).performClick();
        ReprovarActivity reject = Robolectric.buildActivity(ReprovarActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) reject.findViewById(R.id.editTextObservation)).setText("Feira adiada");
        // With a valid reason the rejection is still refused, and the reprove-fail toast appears.
        reject.findViewById(R.id.reprovar).performClick();
        assertEquals(app.getString(R.string.message_reprove_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReimbursementReviewWarnsOfDuplicatesAndOpensTheReceipts() throws Exception {
        pending("sol-2002");
        AprovacoesActivity list = openList();
        // Stored after the list has loaded and before the review opens, so the review reads it and
        // shows the duplicate warning.
        new DataHelper(app).setPolitics(Collections.singleton("ALDDUP"));
        DetalheAprovacaoActivity detail = review(list, 2002);

        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning text is the app's prefix followed by the message the server sends for the
        // request.
        assertEquals(app.getString(R.string.duplicated_expense_msg) + "Alimentacao de 03/10 lancada duas vezes",
                shadowOf((AlertDialog) warning).getMessage().toString());
        View page = summary(detail);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_resumo).getVisibility());
        ListView expenses = page.findViewById(R.id.listView);
        assertEquals(2, expenses.getAdapter().getCount());
        View food = expenses.getAdapter().getView(0, null, expenses);
        // Only the first expense is flagged as a duplicate; the second keeps the flag hidden.
        assertEquals(View.VISIBLE, food.findViewById(R.id.imgDuplicado).getVisibility());
        assertEquals("Almoco com cliente", text(food, R.id.reason));
        assertEquals(View.GONE, expenses.getAdapter().getView(1, null, expenses).findViewById(R.id.imgDuplicado).getVisibility());

        // an image receipt opens in the dialog_with_image dialog
        food.performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        ImageView image = receipt.findViewById(R.id.iv_image);
        assertNotNull(image.getDrawable());

        // a PDF receipt goes to a viewer through the FileProvider
        expenses.getAdapter().getView(1, null, expenses).performClick();
        // The PDF opens through a chooser whose EXTRA_INTENT carries the view intent. Its type is
        // application/pdf and its URI authority is the app's FileProvider.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("br.com.gardatix.tms.fileprovider", view.getData().getAuthority());
    }

    @Test
    public void theStoreRatingIsAskedAtMostThreeTimesAWeekApart() throws Exception {
        DataHelper dataHelper = new DataHelper(app);
        AprovacoesActivity list = openList();
        // The first back press from the list asks for a store rating; its positive button opens
        // the store page and finishes the list.
        back(list);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.messageAvaliacaoMsg), shadowOf(rating).getMessage().toString());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=br.com.gardatix.tms", shadowOf(list).getNextStartedActivity().getData().toString());
        assertTrue(list.isFinishing());

        // asked again only after a week, and never a fourth time
        for (int[] asked : new int[][]{{1, 1, 0}, {2, 8, 1}, {3, 8, 0}}) {
            // Each row holds the times already asked, how many days ago the last ask was, and
            // whether a prompt is expected. Asked once a day ago gives no prompt, twice eight days
            // ago gives one, and three times gives none even after eight days.
            dataHelper.setAvaliacaoLoja(asked[0]);
            // 86400000 ms is one day, so the stored time lies that many days back.
            dataHelper.setDataAvaliacaoLoja(System.currentTimeMillis() - asked[1] * 86400000L);
            // Resetting before the build and again after the load leaves only a dialog raised by
            // the back press to be counted.
            ShadowAlertDialog.reset();
            AprovacoesActivity again = Robolectric.buildActivity(AprovacoesActivity.class).setup().get();
            waitFor(() -> ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
            ShadowAlertDialog.reset();
            back(again);
            assertEquals(asked[2] == 1, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    /**
     * Taps each ImageButton child of the toolbar; the toolbar's navigation button is such a child,
     * so this acts as the up or back action.
     */
    private static void back(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }
}
