/*
 * Starts the app from its launcher intent: start builds the splash activity, runs the main looper
 * through the splash time, waits for the next activity and builds that one too. Which screen comes
 * next depends on what the test set up: nothing, a login through TestBackend, or the old app's
 * preferences and expense table written by oldAppExpense. The migration tests check the migrated
 * flag and the copied expense; a copy that fails partway has to leave neither. Given a file name,
 * start also prints the visible texts of the first screen and draws it into a PNG.
 */
package br.com.gardatix.tms.login;

import static br.com.gardatix.tms.login.QrCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import br.com.gardatix.oldtms.managers.DatabaseManager;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.modules.home.HomeActivity;
import br.com.gardatix.tms.modules.menu.MenuActivity;

/**
 * The app starts: the launcher opens the expense book for a new user and the menu for a logged one,
 * after migrating the old app's data where the old app left a logged user.
 * Also the README's start command (-Dtest=StartAppTest -Dstart.screenshot=FILE): it prints the texts
 * of the first screen and writes its picture to FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void newUserGetsTheExpenseBook() throws Exception {
        // start.screenshot is unset in normal runs, so no screenshot is taken.
        assertEquals(HomeActivity.class, start(System.getProperty("start.screenshot")).getClass());
    }

    @Test
    public void loggedUserGetsTheMenu() throws Exception {
        TestBackend.logIn(ApplicationProvider.getApplicationContext(), "maria");
        assertEquals(MenuActivity.class, start(null).getClass());
    }

    @Test
    public void theOldAppsLoggedUserIsMigratedAndGetsTheMenu() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The old app's logged user and one of its expenses; the first start has to move it into
        // ExpenseDatabase.
        oldAppExpense(context, "old-expense-1", null);

        assertEquals(MenuActivity.class, start(null).getClass());
        assertTrue(new DataHelper(context).isOldDataMigrated());
        Expense migrated = ExpenseDatabase.getInstance(context).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{"old-expense-1"});
        assertEquals("Taxi do aeroporto", migrated.getDescription());
    }

    @Test
    public void aCopyThatFailsPartwayIsUndoneAndLeftForTheNextStart() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        oldAppExpense(context, "old-expense-1", null);
        // A photo too large for one cursor window stops the copy at the second expense.
        oldAppExpense(context, "old-expense-2", new String(new char[3 << 20]).replace('\0', 'A'));

        // The menu still opens after the failed copy.
        assertEquals(MenuActivity.class, start(null).getClass());
        // The flag stays off and the first expense, though copied before the failure, is gone, so
        // the next start copies everything again.
        assertFalse(new DataHelper(context).isOldDataMigrated());
        assertNull(ExpenseDatabase.getInstance(context).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{"old-expense-1"}));
    }

    /** The old app's logged user and one of its expenses, with the web service at this machine. */
    private static void oldAppExpense(Context context, String extId, String image) {
        // The old app's preference file and keys all begin with this prefix.
        String old = "br.com.gardatix.tms.managers.DataManager.";
        context.getSharedPreferences(old + "SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean(old + "IS_LOGGED", true)
                .putString(old + "AGENCY_URL", "agencia").putString(old + "CLIENT_URL", "acme").putString(old + "LOGGED_USER", "maria")
                .putString(old + "LOGGED_USER_PASSWORD", "token:abc123").putString(old + "LOGGED_ENTERPRISE", "201").apply();
        ContentValues expense = new ContentValues();
        expense.put("expense_ext_id", extId);
        expense.put("expense_descr", "Taxi do aeroporto");
        expense.put("expense_value", 42.5);
        // A date in epoch milliseconds.
        expense.put("expense_date", 1700000000000L);
        expense.put("expense_image", image);
        new DatabaseManager(context).insert("expenses", null, expense);
        // The migrated data is fetched from the TestBackend server's address.
        new DataHelper(context).setUrlWS(TestBackend.server().url());
    }

    /**
     * Starts the launcher, lets the splash time pass and opens the screen that it starts; with a
     * screenshot file, prints the screen's texts and writes its picture there.
     */
    private static Activity start(String screenshot) throws Exception {
        // Starts the server before the launcher runs.
        TestBackend.server();
        Context context = ApplicationProvider.getApplicationContext();
        // The launcher activity is taken from the manifest through the package manager, not named
        // in the test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Lets the splash delay pass; the wait after it covers work that ends on background
        // threads before the next activity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configurations.SPLASH_SCREEN_DURATION_TIME));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is passed on, so the first screen sees the same extras that the
        // splash sent.
        Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        if (screenshot != null) {
            View decor = first.getWindow().getDecorView();
            System.out.println("First screen: " + first.getClass().getSimpleName());
            printTexts(decor);
            // The bitmap takes the decor view's laid-out size.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot);
        }
        return first;
    }

    /**
     * Walks the view tree depth first and prints each shown TextView that has text, in layout
     * order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
