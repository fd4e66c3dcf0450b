/*
 * Checks the sample data that the Application seeds for a new user: rows whose user id is the
 * empty string, covering categories, payment methods and currencies. A change of the default
 * locale followed by a rerun of the Application's onCreate has to reset those rows in the new
 * language, with the same counts, while leaving rows that belong to a user untouched. The default
 * locale is captured before the test and restored after it, so later tests run in the same
 * language.
 */
package br.com.gardatix.tms.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Currency;
import br.com.gardatix.tms.models.PaymentMethod;

/** The sample categories, payment methods and currencies of a new user, and their reset on a change of language. */
@RunWith(RobolectricTestRunner.class)
public class SampleDataTest {

    /**
     * Cast to the app's own Application class, so that its onCreate can be run again within the
     * test.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    @Test
    public void aNewUserGetsSampleDataThatALanguageChangeReplacesWithoutTouchingTheUsersOwn() {
        ExpenseDatabase db = ExpenseDatabase.getInstance(app);
        // Sample rows have an empty user id: 14 categories and at least BRL and ARS among the
        // currencies. Payment methods are counted with no filter, 6 in all.
        List<Category> categories = db.selectWhere(new Category(), "COL_USER_ID=?", new String[]{""});
        assertEquals(14, categories.size());
        assertEquals(6, db.<List<?>>selectWhere(new PaymentMethod(), null, null).size());
        List<Currency> currencies = db.selectWhere(new Currency(), "COL_USER_ID=?", new String[]{""});
        assertTrue(currencies.contains(new Currency("BRL")) && currencies.contains(new Currency("ARS")));

        // A category and a currency of the test user's own, which the reset must keep.
        db.insert(new Category("cat-alim", "Alimentacao", "maria"));
        db.insert(new Currency("BRL", "maria"));
        Locale.setDefault(new Locale("es", "AR"));
        // The locale becomes Argentine Spanish, and rerunning onCreate makes the language change
        // take effect.
        app.onCreate();

        // The stored language is now es, and every sample count matches the earlier one, while the
        // user's own rows stay at one each.
        assertEquals("es", new DataHelper(app).getLastLang());
        assertEquals(14, db.<List<?>>selectWhere(new Category(), "COL_USER_ID=?", new String[]{""}).size());
        assertEquals(6, db.<List<?>>selectWhere(new PaymentMethod(), null, null).size());
        assertEquals(currencies.size(), db.<List<?>>selectWhere(new Currency(), "COL_USER_ID=?", new String[]{""}).size());
        assertEquals(1, db.<List<?>>selectWhere(new Category(), "COL_USER_ID=?", new String[]{"maria"}).size());
        assertEquals(1, db.<List<?>>selectWhere(new Currency(), "COL_USER_ID=?", new String[]{"maria"}).size());
    }
}
