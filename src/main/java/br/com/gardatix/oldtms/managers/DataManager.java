/*
 * Keeps the app's session and sync state as key/value pairs in one private SharedPreferences file,
 * with one method per key. Every getter opens that same file by name and returns a fixed default
 * when the key is absent, so before anything is saved callers see false, 0, an empty string, "pt"
 * or true. Every setter writes one key through a fresh editor and commits it synchronously, except
 * the GPS banner flag, which is applied asynchronously. Calls share state only through that file,
 * and each one needs the caller to pass a Context.
 */
package br.com.gardatix.oldtms.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no instance state, only static key constants, so every instance reads and writes the same
 * stored values.
 */
public class DataManager {

    /**
     * Name of the preferences file all methods open; changing it leaves earlier saved values in
     * the old file, and every getter falls back to its default.
     */
    private static final String SHARED_PREFERENCES = "br.com.gardatix.tms.managers.DataManager.SHARED_PREFERENCES";
    /**
     * Each key string below addresses one stored value; changing a key's text hides the value
     * saved under the old text, and its getter returns the default again.
     */
    private static final String PRIMEIRO_ITINERARIO = "br.com.gardatix.tms.managers.DataManager.PRIMEIRO_ITINERARIO";
    private static final String PRIMEIRA_PRESTACAO = "br.com.gardatix.tms.managers.DataManager.PRIMEIRA_PRESTACAO";
    private static final String DTALTERACAO_PRESTACAO = "br.com.gardatix.tms.managers.DataManager.DTALTERACAO_PRESTACAO";
    private static final String DTALTERACAO_ITINERARIO = "br.com.gardatix.tms.managers.DataManager.DTALTERACAO_ITINERARIO";
    private static final String CONTADOR_QUESTIONARIO = "br.com.gardatix.tms.managers.DataManager.CONTADOR_QUESTIONARIO";
    private static final String CLIENT_URL = "br.com.gardatix.tms.managers.DataManager.CLIENT_URL";
    private static final String AGENCY_URL = "br.com.gardatix.tms.managers.DataManager.AGENCY_URL";
    private static final String IS_LOGGED = "br.com.gardatix.tms.managers.DataManager.IS_LOGGED";
    private static final String ITINERARY_UPDATED = "br.com.gardatix.tms.managers.DataManager.ITINERARY_UPDATED";
    private static final String LOGGED_USER = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER";
    private static final String LOGGED_AGENCY = "br.com.gardatix.tms.managers.DataManager.LOGGED_AGENCY";
    private static final String LOGGED_AGENCY_PHONE = "br.com.gardatix.tms.managers.DataManager.LOGGED_AGENCY_PHONE";
    private static final String LOGGED_ENTERPRISE = "br.com.gardatix.tms.managers.DataManager.LOGGED_ENTERPRISE";
    private static final String LOGGED_USER_PASSWORD = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER_PASSWORD";
    private static final String LOGGED_USER_ID = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER_ID";
    private static final String LOGGED_USER_NAME = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER_NAME";
    private static final String LOGGED_USER_EMAIL = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER_EMAIL";
    private static final String LOGGED_USER_IMG = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER_IMG";
    private static final String LOGGED_USER_CURRENCY = "br.com.gardatix.tms.managers.DataManager.LOGGED_USER_CURRENCY";
    private static final String SYSTEM_LANGUAGE = "br.com.gardatix.tms.managers.DataManager.SYSTEM_LANGUAGE";
    /**
     * The constant's name and its key text differ; code uses only the constant, so the flag it
     * stores is read as "show the banner" with a default of true.
     */
    private static final String SHOW_GPS_BANNER = "br.com.gardatix.tms.managers.DataManager.DO_NOT_SHOW_GPS_BANNER";

    public DataManager() {}

    /**
     * Stays false until setPrimeiroAcessoItinerario runs once; no method here writes false back,
     * so after that it reads true for good.
     */
    public boolean getPrimeiroAcessoItinerario(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(PRIMEIRO_ITINERARIO, false);
    }

    /**
     * Same pattern as the itinerary flag: false until setPrimeiraPrestacao is called, then true
     * from then on.
     */
    public boolean getPrimeiraPrestacao(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(PRIMEIRA_PRESTACAO, false);
    }

    /**
     * Returns 0 when nothing was saved; for example, a first run reads 0, and after
     * saveUltimaDataItinerario(ctx, t) it reads t.
     */
    public long getUltimaDataItinerario(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getLong(DTALTERACAO_ITINERARIO, 0);
    }

    public long getUltimaDataPrestacao(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getLong(DTALTERACAO_PRESTACAO, 0);
    }

    /**
     * The counter is only stored and read here, never incremented; a caller must read it, add, and
     * save the sum with saveContadorQuestionario.
     */
    public long getContadorQuestionario(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getLong(CONTADOR_QUESTIONARIO, 0);
    }

    public String getClientURL(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(CLIENT_URL, "");
    }

    public String getAgencyURL(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(AGENCY_URL, "");
    }

    /**
     * Reads the LOGGED_USER key, so it returns exactly what getLoggedUser returns, the value last
     * passed to saveLoggedUser; there is no separate user-URL key.
     */
    public String getUserURL(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER, "");
    }

    /**
     * Defaults to false, so a fresh install reads as logged out until saveUserLoggedStatus(ctx,
     * true) is called.
     */
    public boolean isUserLogged(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(IS_LOGGED, false);
    }

    public boolean isItineraryUpdated(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(ITINERARY_UPDATED, false);
    }

    /**
     * Returns an empty string when no user was saved, or after a null was saved, since that
     * removes the key.
     */
    public String getLoggedUser(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER, "");
    }

    public String getLoggedAgency(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_AGENCY, "");
    }

    public String getLoggedAgencyPhone(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_AGENCY_PHONE, "");
    }

    public String getLoggedEnterprise(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_ENTERPRISE, "");
    }

    public String getLoggedUserPassword(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER_PASSWORD, "");
    }

    public String getLoggedUserId(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER_ID, "");
    }

    public String getLoggedUserName(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER_NAME, "");
    }

    public String getLoggedUserEmail(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER_EMAIL, "");
    }

    public String getUserImg(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER_IMG, "");
    }

    public String getUserCurrency(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(LOGGED_USER_CURRENCY, "");
    }

    /**
     * The only string getter with a non-empty default: "pt" is returned until saveSystemLanguage
     * stores something else.
     */
    public String getSystemLanguage(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(SYSTEM_LANGUAGE, "pt");
    }

    /**
     * Defaults to true, so the banner counts as shown until saveShowGpsBanner(ctx, false) is
     * called.
     */
    public boolean getShowGpsBanner(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(SHOW_GPS_BANNER, true);
    }

    /**
     * Takes no value and always writes true, making this a one-way switch for
     * getPrimeiroAcessoItinerario.
     */
    public void setPrimeiroAcessoItinerario(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PRIMEIRO_ITINERARIO, true);
        // commit writes to storage before it returns, so the flag persists even if the process
        // ends right after this call.
        editor.commit();
    }

    public void setPrimeiraPrestacao(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PRIMEIRA_PRESTACAO, true);
        editor.commit();
    }

    /**
     * Stores the long exactly as given; no conversion or check is made, and the getter returns the
     * same number.
     */
    public void saveUltimaDataItinerario(Context context, long data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(DTALTERACAO_ITINERARIO, data);
        editor.commit();
    }

    public void saveUltimaDataPrestacao(Context context, long data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(DTALTERACAO_PRESTACAO, data);
        editor.commit();
    }

    /**
     * Overwrites the previous counter rather than adding to it; passing 0 resets it to the same
     * value the getter returns when unset.
     */
    public void saveContadorQuestionario(Context context, long contador) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong(CONTADOR_QUESTIONARIO, contador);
        editor.commit();
    }

    /**
     * Passing null to putString removes the key, so getClientURL then returns its empty-string
     * default; the same holds for every string setter below.
     */
    public void saveClientURL(Context context, String clientURL) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(CLIENT_URL, clientURL);
        editor.commit();
    }

    public void saveAgencyURL(Context context, String agencyURL) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(AGENCY_URL, agencyURL);
        editor.commit();
    }

    /**
     * Changes only the logged-in flag; the user, agency, password and other session keys keep
     * their saved values when this writes false.
     */
    public void saveUserLoggedStatus(Context context, boolean isLogged) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_LOGGED, isLogged);
        editor.commit();
    }

    public void saveItineraryUpdatedStatus(Context context, boolean isUpdated) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(ITINERARY_UPDATED, isUpdated);
        editor.commit();
    }

    /**
     * Writes the key read by both getLoggedUser and getUserURL, so a single call updates both
     * results.
     */
    public void saveLoggedUser(Context context, String user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER, user);
        editor.commit();
    }

    public void saveLoggedAgency(Context context, String agency) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_AGENCY, agency);
        editor.commit();
    }

    public void saveLoggedAgencyPhone(Context context, String phone) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_AGENCY_PHONE, phone);
        editor.commit();
    }

    public void saveLoggedEnterprise(Context context, String enterprise) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_ENTERPRISE, enterprise);
        editor.commit();
    }

    public void saveLoggedUserPassword(Context context, String userPassword) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER_PASSWORD, userPassword);
        editor.commit();
    }

    public void saveLoggedUserId(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER_ID, userId);
        editor.commit();
    }

    public void saveLoggedUserName(Context context, String userName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER_NAME, userName);
        editor.commit();
    }

    public void saveLoggedUserEmail(Context context, String email) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER_EMAIL, email);
        editor.commit();
    }

    public void saveLoggedUserImg(Context context, String img) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER_IMG, img);
        editor.commit();
    }

    public void saveLoggedUserCurrency(Context context, String currency) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(LOGGED_USER_CURRENCY, currency);
        editor.commit();
    }

    /**
     * Any string is stored as given; saving null removes the key, and getSystemLanguage then
     * returns "pt" again.
     */
    public void saveSystemLanguage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(SYSTEM_LANGUAGE, language);
        editor.commit();
    }

    /**
     * The only setter that ends with apply instead of commit.
     */
    public void saveShowGpsBanner(Context context, boolean showGpsBanner) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHOW_GPS_BANNER, showGpsBanner);
        // apply updates the in-memory values at once, so a getter sees the new flag right away,
        // while the disk write runs in the background without blocking the caller.
        editor.apply();
    }

}
