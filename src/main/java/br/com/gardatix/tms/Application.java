/*
 * Process-wide setup run at app start. onCreate points the storage and formatting helpers at the
 * application context, starts the analytics tracker, seeds sample categories, payment methods and
 * currencies in the expense database, and configures the image loader on the storage folder.
 * DataHelper flags record the sample data, so it is inserted when not yet marked created and
 * rebuilt whenever the device language differs from the stored one. The static locale lookup and
 * tracking helpers serve other classes.
 */
package br.com.gardatix.tms;

import android.content.Context;

import androidx.multidex.MultiDex;

import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.PaymentMethod;
import br.com.gardatix.tms.utils.FormatterUtil;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class Application extends android.app.Application {

    private DataHelper dataHelper;

    private static HashMap<Currency, Locale> LOCALES_MAP;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before any class from a secondary dex file is loaded, or older runtimes
        // cannot find those classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the image loader setup below, which reads the storage path that this call
        // replaces.
        Configurations.setContext(getApplicationContext());
        FormatterUtil.setContext(getApplicationContext());

        analytics = GoogleAnalytics.getInstance(this);

        // Queued hits are dispatched every second.
        analytics.setLocalDispatchPeriod(1);

        // Init tracker
        tracker = analytics.newTracker(getString(R.string.analytics_id));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);

        // Init maps
        initLocalesMap();
        dataHelper = new DataHelper(this);

        // Reset sample data when the device language has changed
        if (!Locale.getDefault().getLanguage().equals(dataHelper.getLastLang())) {
            // A language change deletes the sample rows and clears the created flag and the
            // version, so the next block inserts them again during this same start.
            deleteSampleData();
            dataHelper.setLastLang(Locale.getDefault().getLanguage());
            dataHelper.setSampleDataCreated(false);
            dataHelper.setSampleDataVersion(0);
        }

        // Atualiza dados de exemplo
        if (!dataHelper.isSampleDataCreated()) {
            // The three sets are inserted in this order; insertSampledata itself stores version 1,
            // which the next lines overwrite with 4.
            insertSampledata();
            insertSampledataV2();
            insertSampledataV4();

            dataHelper.setSampleDataCreated(true);
            dataHelper.setSampleDataVersion(4);
        }

        // Configuracao do UIL
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH)))
                .diskCacheExtraOptions(600, 600, null)
                .diskCacheFileCount(30)
                .build();
        // The disk cache lives in the folder set by Configurations.setContext, and images are
        // reduced to at most 600 by 600 before they are written.
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    /**
     * Inserts sample currencies, categories and payment methods
     */
    private void insertSampledata() {
        SampleData sampleData = new SampleData(this);
        ExpenseDatabase db = new ExpenseDatabase(this);
        db.insert(sampleData.categories);
        db.insert(sampleData.paymentMethods);
        db.insert(sampleData.currencies);
        dataHelper.setSampleDataCreated(true);
        dataHelper.setSampleDataVersion(1);
    }

    private void insertSampledataV2() {
        SampleData sampleData = new SampleData(this);
        ExpenseDatabase db = new ExpenseDatabase(this);
        db.insert(sampleData.categoriesV2);
    }
    private void insertSampledataV4() {
        SampleData sampleData = new SampleData(this);
        ExpenseDatabase db = new ExpenseDatabase(this);
        db.insert(sampleData.categoriesV4);
    }

    private void deleteSampleData () {
        ExpenseDatabase db = new ExpenseDatabase(this);
        // Categories and currencies are filtered on the user id column with the given argument,
        // while payment methods get no filter.
        db.delete(new Category(), "COL_USER_ID = ?", new String[] { "" });
        db.delete(new PaymentMethod(), null, null);
        db.delete(new br.com.gardatix.tms.models.Currency(), "COL_USER_ID = ?", new String[] { "" });
    }

    /**
     * Maps each available locale's currency to that locale. Locales without a country make
     * Currency.getInstance throw and are skipped. When several locales share a currency, the one
     * iterated last wins.
     */
    private static void initLocalesMap() {
        LOCALES_MAP = new HashMap<>();
        final Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            try {
                Currency currency = Currency.getInstance(locale);
                LOCALES_MAP.put(currency, locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Locale getLocaleFromCurrency(Currency currency) {
        // The map is built lazily because this static method can run before onCreate. An unknown
        // currency falls back to the device default locale.
        if (LOCALES_MAP == null) initLocalesMap();
        Locale locale = LOCALES_MAP.get(currency);
        return locale == null ? Locale.getDefault() : locale;
    }

    // GOOGLE ANALYTICS

    public static void trackScreen(String screenName) {
        // The tracker is null until onCreate has run, so earlier calls are dropped.
        if (tracker == null) return;
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackAction(String event, String action) {
        if (tracker == null) return;
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event)
                .setAction(action)
                .build());
    }

    public static void trackLogin() {
        if (tracker == null) return;
        // Sends a screen view hit with custom dimension index 1 set, using whatever screen name
        // the tracker currently holds.
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, "UsuarioLogado")
                .build());
    }

    public Category getRouteCategory () {
        // Each call creates a new Category with a fixed id and the localized route label; nothing
        // is read from the database.
        return new Category("14", getString(R.string.item_route));
    }
}
