/*
 * Exercises HomeActivity under Robolectric against the TestBackend server and the local
 * ExpenseDatabase, polling with waitFor until background work has landed. Tests seed rows with
 * storeExpense, and synced then marks a row as a corporate, synced expense tied to a server
 * transaction id. stored and receipt re-read rows by guid, so assertions see what the database now
 * holds rather than the objects the test built. The camera tests register an app for the capture
 * intent and write a real JPEG into the newest capture file before delivering the result.
 */
package br.com.gardatix.tms.home;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static br.com.gardatix.tms.report.ReportCreateTest.storeExpense;
import static br.com.gardatix.tms.report.ReportCreateTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.TimelineItem;
import br.com.gardatix.tms.modules.home.HomeActivity;
import br.com.gardatix.tms.modules.home.TimelineFragment;
import br.com.gardatix.tms.services.SyncService;
import br.com.gardatix.tms.utils.FormatterUtil;

/** Home: the timeline and its server merge, receipts from the camera, bulk delete, bulk sync, first use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeTest {

    /**
     * The Robolectric application, which gives the database, preferences, package manager and
     * activities their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timelineGroupsByDayAndTakesTheServerCopyOfSyncedExpenses() throws Exception {
        // Logs the test user in and puts on the server an expense with the same transaction id as
        // the dinner below but a value of 80 and a longer description, so the merge has to replace
        // the local value of 50.
        TestBackend.logIn(app, "maria");
        ((ArrayNode) TestBackend.server().state().path("despesas")).addObject().put("TransacaoMobileId", "trx-home-1").put("login", "maria")
                .put("Valor", 80.0).put("DataDespesa", "2026-05-02T10:00:00").put("Moeda", "BRL").put("Descricao", "Jantar com cliente").put("DespesaId", "cat-alim");
        // Three cases for the merge: dinner is synced and listed by the server, so it takes the
        // server copy; gone is synced but its id is absent from the server, so it is deleted;
        // parking is unsynced, on a later day and in a new category, so it is kept.
        Expense dinner = synced(storeExpense(app, "BRL", 50, null, time(2026, Calendar.MAY, 2, 10, 0), "Jantar"), "trx-home-1");
        Expense gone = synced(storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi"), "trx-not-on-server");
        ExpenseDatabase.getInstance(app).insert(new Category("cat-x", "X"));
        Expense parking = storeExpense(app, "BRL", 9, "cat-x", time(2026, Calendar.MAY, 3, 8, 0), "Estacionamento");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The merge and the timeline load run in the background, so the wait covers both. The
        // earlier day first held dinner and the taxi; once the taxi is deleted that day holds one
        // expense, and the timeline has two days.
        waitFor(() -> stored(gone) == null && stored(dinner) != null && stored(dinner).getValue() == 80.0 && home.timelineFragment.getAdapter() != null
                && home.timelineFragment.getAdapter().getParentItemList().size() == 2
                && home.timelineFragment.getAdapter().getParentItemList().get(1).getExpenses().size() == 1);

        assertEquals("Jantar com cliente", stored(dinner).getDescription());
        List<TimelineItem> days = home.timelineFragment.getAdapter().getParentItemList();
        // Days come newest first: parking's later day sits at index 0 and the dinner's day at
        // index 1.
        assertEquals(FormatterUtil.formatDate(parking.getDate()), days.get(0).getDate());
        assertEquals(FormatterUtil.formatDate(dinner.getDate()), days.get(1).getDate());

        // Keeping only the dinner's day gives an item count of 2, one header for the day plus its
        // one expense.
        home.timelineFragment.getAdapter().setItems(new ArrayList<>(days.subList(1, 2)));
        assertEquals(2, home.timelineFragment.getAdapter().getItemCount());
        assertEquals(FormatterUtil.formatDate(dinner.getDate()), home.timelineFragment.getAdapter().getParentItemList().get(0).getDate());
    }

    @Test
    public void aServerThatListsNoneOfTheSyncedExpensesKeepsTheUnsyncedOnes() throws Exception {
        TestBackend.logIn(app, "maria");
        // This id is absent from the server's list, so the synced taxi must go, while the unsynced
        // parking expense has to survive.
        Expense gone = synced(storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi"), "trx-not-on-server");
        Expense parking = storeExpense(app, "BRL", 9, null, time(2026, Calendar.MAY, 3, 8, 0), "Estacionamento");

        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> stored(gone) == null);
        assertNotNull(stored(parking));
    }

    @Test
    public void theMergeDeletesOnlyTheSyncedExpensesTheServerNoLongerLists() throws Exception {
        // No login here: the merge is called directly, with a list that names only the first
        // expense.
        Expense listed = synced(storeExpense(app, "BRL", 50, null, time(2026, Calendar.MAY, 2, 10, 0), "Jantar"), "trx-listed");
        Expense gone = synced(storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi"), "trx-not-on-server");
        Expense parking = storeExpense(app, "BRL", 9, null, time(2026, Calendar.MAY, 3, 8, 0), "Estacionamento");

        // A one-element array, because the lambda below can capture only effectively final locals
        // and still needs to set the flag.
        boolean[] done = {false};
        new ExpenseManager().deleteAllSyncedExpensesExceptFromThisList(Collections.singletonList(listed), app, (code, extras) -> done[0] = true);
        waitFor(() -> done[0]);
        assertNotNull(stored(listed));
        assertNull(stored(gone));
        assertNotNull(stored(parking));
    }

    @Test
    public void aPhotoFromTheCameraBecomesAnUnattachedReceipt() throws Exception {
        // Turns first use off so that its prompt does not cover the add menu.
        new DataHelper(app).setFirstUse(false);
        // Without an activity that answers ACTION_IMAGE_CAPTURE, resolving the capture intent
        // would find no camera app.
        installCamera();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.tv_add).performClick();
        home.findViewById(R.id.item_new_receipt).performClick();
        // Lets the 400 ms of menu and dialog delay pass before the chooser is read. Item 0 picks
        // the camera; the add-menu test further down picks item 1, the gallery.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        ((androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written only after the capture intent has started, because takePhoto takes
        // the newest .jpg in the storage folder and the guid is that file's name.
        String guid = takePhoto();
        // The result carries no data, so the activity has to find the photo by its own capture
        // file.
        shadowOf(home).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        waitFor(() -> receipt(guid) != null && home.receiptPictureAdapter.getItems().size() == 1);

        // The camera photo is stored as an unattached receipt, with a thumbnail named by its guid
        // plus "thumb.png".
        assertFalse(receipt(guid).getIsattached());
        assertTrue(new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + guid + "thumb.png").exists());
    }

    @Test
    public void aPhotoReturnedToARecreatedHomeIsStillStored() throws Exception {
        new DataHelper(app).setFirstUse(false);
        installCamera();
        ActivityController<HomeActivity> killed = Robolectric.buildActivity(HomeActivity.class).setup();
        // Starts the capture on the first instance, and then kills it with its state saved, before
        // any result comes back.
        killed.get().dispatchTakePictureIntent();
        Intent capture = shadowOf(killed.get()).getNextStartedActivity();
        String guid = takePhoto();
        Bundle saved = new Bundle();
        killed.pause().stop().saveInstanceState(saved).destroy();

        // The result arrives only at the recreated activity, so the saved bundle must carry
        // whatever it needs to find the capture file.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup(saved).get();
        shadowOf(home).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        waitFor(() -> receipt(guid) != null);
    }

    @Test
    public void aTimelineRemovedBeforeItsConnectivityCheckAnswersLeavesHomeRunning() throws Exception {
        new DataHelper(app).setFirstUse(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A timeline is added and removed at once, so that its connectivity answer can only come
        // after the removal.
        TimelineFragment timeline = new TimelineFragment();
        home.getSupportFragmentManager().beginTransaction().add(timeline, "timeline").commitNow();
        home.getSupportFragmentManager().beginTransaction().remove(timeline).commitNow();
        // Running the main looper delivers that late answer; the activity must not finish because
        // of it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
    }

    @Test
    public void theAddMenuReopenedAtOnceStaysOpenAndItsGalleryWaitsForReadAccess() throws Exception {
        new DataHelper(app).setFirstUse(false);
        // Grants INTERNET, which none of the other add-menu tests grant.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.tv_add).performClick();
        // Back closes the menu, and the click right after it reopens it while the closing may
        // still be running; after 400 ms the new-receipt item must still be shown.
        home.onBackPressed();
        home.findViewById(R.id.tv_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(home.findViewById(R.id.item_new_receipt).isShown());

        home.findViewById(R.id.item_new_receipt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        ((androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 picks the gallery, which must first ask for READ_MEDIA_IMAGES.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void bulkDeleteRemovesTheSelectedExpensesAndReceipts() throws Exception {
        new DataHelper(app).setFirstUse(false);
        Expense taxi = storeExpense(app, "BRL", 20, null, time(2026, Calendar.MAY, 2, 15, 0), "Taxi");
        Expense kept = storeExpense(app, "BRL", 9, null, time(2026, Calendar.MAY, 3, 8, 0), "Estacionamento");
        ReceiptPicture receipt = new ReceiptPicture("receipt-bulk", ".jpg");
        ExpenseDatabase.getInstance(app).insert(receipt);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both the timeline and the single receipt have to be loaded before anything can be
        // selected.
        waitFor(() -> home.timelineFragment.getAdapter() != null && home.receiptPictureAdapter.getItems().size() == 1);

        home.timelineFragment.getAdapter().setSelecting(true);
        home.timelineFragment.getAdapter().addSelected(taxi);
        // Turning on selection, selecting the taxi and then checking the selection readies the
        // delete action that the menu click uses.
        home.timelineFragment.getAdapter().checkSelection();
        shadowOf(home).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only parking's day remains, so the parent list drops to one.
        waitFor(() -> stored(taxi) == null && home.timelineFragment.getAdapter().getParentItemList().size() == 1);
        assertNotNull(stored(kept));

        // Selection of expenses ends first so that the second delete acts on the selected receipt
        // instead.
        home.timelineFragment.getAdapter().setSelecting(false);
        home.receiptPictureAdapter.getSelectedItems().add(home.receiptPictureAdapter.getItems().get(0));
        home.onSelectingReceipt(true);
        shadowOf(home).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> receipt(receipt.getGuid()) == null && home.receiptPictureAdapter.getItems().isEmpty());
    }

    @Test
    public void syncSendsTheUnsyncedCorporateExpensesToTheServer() throws Exception {
        TestBackend.logIn(app, "maria");
        // A category of the test user's own, with a color, for the expense that is sent.
        ExpenseDatabase.getInstance(app).insert(new Category("cat-alim", "Alimentacao", "maria", "#1ABC9C"));
        Expense lunch = storeExpense(app, "BRL", 42.5, "cat-alim", time(2026, Calendar.MAY, 4, 12, 0), "Almoco com equipe");
        lunch.setCorporate(true);
        lunch.setUserId("maria");
        // Only the corporate flag and the user id are set before writing back; the expense stays
        // unsynced.
        ExpenseDatabase.getInstance(app).update(lunch, "COL_GUID=?", new String[]{lunch.getGuid()});
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Sync is clicked only once the timeline reports an unsynced expense.
        waitFor(() -> home.timelineFragment.getAdapter() != null && home.timelineFragment.getAdapter().containsUnsync());

        shadowOf(home).clickMenuItem(R.id.action_sync);
        // After sync the local row is flagged synced, and its extGuid is the TransacaoMobileId
        // under which the server stored it.
        waitFor(() -> stored(lunch).isSync());

        JsonNode sent = serverExpense(stored(lunch).getExtGuid());
        assertEquals("Almoco com equipe", sent.path("Descricao").asText());
        assertEquals(42.5, sent.path("Valor").asDouble(), 0.001);
        assertEquals("cat-alim", sent.path("DespesaId").asText());
    }

    @Test
    public void theFirstUsePromptStoresTheEmailAndSyncServiceMarksItSent() throws Exception {
        // No setFirstUse(false) here, so the first-use prompt shows at start.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.parent).getVisibility());

        ((EditText) home.findViewById(R.id.edit_text)).setText("ana@example.com");
        home.findViewById(R.id.text_view_positive).performClick();
        assertEquals("ana@example.com", new DataHelper(app).getEmail());

        // A pause and resume starts SyncService with the stored email.
        controller.pause().resume();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Running the service's command by hand marks the email as sent, so the next resume starts
        // no service.
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        assertTrue(new DataHelper(app).isEmailSent());
        controller.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Marks the expense as the test user's, corporate, synced and tied to extGuid, and writes it
     * back by guid; it returns the same object so calls can be chained with storeExpense.
     */
    private Expense synced(Expense expense, String extGuid) {
        expense.setUserId("maria");
        expense.setCorporate(true);
        expense.setSync(true);
        expense.setExtGuid(extGuid);
        ExpenseDatabase.getInstance(app).update(expense, "COL_GUID=?", new String[]{expense.getGuid()});
        return expense;
    }

    /**
     * Reads the row fresh by guid; null once the merge or a delete has removed it.
     */
    private Expense stored(Expense expense) {
        return ExpenseDatabase.getInstance(app).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{expense.getGuid()});
    }

    private ReceiptPicture receipt(String guid) {
        return ExpenseDatabase.getInstance(app).selectFirstWhere(new ReceiptPicture(), "COL_GUID=?", new String[]{guid});
    }

    /**
     * Scans the server's expenses in a linear pass for the one with this transaction id; null when
     * none matches.
     */
    private static JsonNode serverExpense(String transacao) {
        for (JsonNode e : TestBackend.server().state().path("despesas"))
            if (e.path("TransacaoMobileId").asText().equals(transacao))
                return e;
        return null;
    }

    /**
     * An activity with a made-up package and name is enough for the package manager to resolve the
     * capture intent.
     */
    private void installCamera() {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    /** The camera app writes its picture to the newest capture file; returns the receipt guid it names. */
    private static String takePhoto() throws Exception {
        // The file the activity created for the capture, so the photo lands where the activity
        // will look for it.
        File photo = newestJpg();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 300 by 200 JPEG at quality 90, so decoding it and making the thumbnail have
            // actual pixels to work with.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // For example a file named abc.jpg gives the guid abc.
        return photo.getName().replace(".jpg", "");
    }

    /**
     * Among the .jpg files keeps the one with the latest modification time; with >= a tie goes to
     * the file that is listed later.
     */
    private static File newestJpg() {
        File newest = null;
        for (File f : new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH).listFiles())
            if (f.getName().endsWith(".jpg") && (newest == null || f.lastModified() >= newest.lastModified()))
                newest = f;
        return newest;
    }
}
