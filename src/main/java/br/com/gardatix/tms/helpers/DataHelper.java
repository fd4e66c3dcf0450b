/*
 * Stores app settings and session data in one private SharedPreferences file, with a getter and a
 * setter per key. Each setter opens its own editor, writes one value and calls apply(), so every
 * write is a separate, asynchronous commit. Each getter returns a fixed default when the key is
 * absent. clearData resets the session-related keys one after another and leaves the rest, such as
 * e-mail, version, km value, permission flags and client id, as they were. Every DataHelper built
 * on the same preferences name reads and writes the same stored values.
 */
package br.com.gardatix.tms.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import br.com.gardatix.tms.Configurations;

import java.util.Set;

public class DataHelper {
    /**
     * Changing any key string makes values already saved under the old string unreachable, so
     * reads silently fall back to their defaults.
     */
    private static final String SP_IS_SAMPLE_DATA_CREATED = "br.com.argo.expense.SP_IS_SAMPLE_DATA_CREATED";

    private static final String SP_IS_OLD_DATA_MIGRATED = "br.com.argo.expense.SP_IS_OLD_DATA_MIGRATED";
    private static final String SP_SAMPLE_DATA_VERSION = "br.com.argo.expense.SP_SAMPLE_DATA_VERSION";
    private static final String SP_VERSION = "br.com.argo.expense.SP_VERSION";
    private static final String SP_IS_FIRST_USE = "br.com.argo.expense.SP_IS_FIRST_USE";
    private static final String SP_LAST_LANG = "br.com.argo.expense.SP_LAST_LANG";
    private static final String SP_EMAIL = "br.com.argo.expense.SP_EMAIL";
    private static final String SP_IS_EMAIL_SENT = "br.com.argo.expense.SP_IS_EMAIL_SENT";
    private static final String SP_KM_VALUE = "br.com.argo.expense.SP_KM_VALUE";
    private static final String SP_LOGIN = "br.com.argo.expense.SP_LOGIN";
    private static final String SP_CLIENTE_ID = "br.com.argo.expense.SP_CLIENTE_ID";
    private static final String SP_EMPRESA_ID = "br.com.argo.expense.SP_EMPRESA_ID";
    private static final String SP_TOKEN = "br.com.argo.expense.SP_TOKEN";
    private static final String SP_URL_CLIENTE = "br.com.argo.expense.SP_URL_CLIENTE";
    private static final String SP_POLITICS = "br.com.argo.expense.SP_POLITICS";
    private static final String SP_URL_AGENCIA = "br.com.argo.expense.SP_URL_AGENCIA";
    private static final String SP_URL_ARGOWEB = "br.com.argo.expense.SP_URL_ARGOWEB";
    private static final String SP_USER_PERMISSIONS_APPROVER = "br.com.argo.expense.SP_USER_PERMISSIONS_APPROVER";
    private static final String SP_USER_PERMISSIONS_EXPENSE = "br.com.argo.expense.SP_USER_PERMISSIONS_EXPENSE";
    private static final String SP_URL_WS = "br.com.argo.expense.SP_URL_WS";
    private static final String SP_URL_SOLICITACAO = "br.com.argo.expense.SP_URL_SOLICITACAO";
    private static final String SP_USUARIO = "br.com.argo.expense.SP_USUARIO";
    private static final String SP_USERID = "br.com.argo.expense.SP_USERID";
    private static final String SP_USUARIO_LOGADO = "br.com.argo.expense.SP_USUARIO_LOGADO";
    private static final String SP_LAST_SOLIC_DATE = "br.com.argo.expense.SP_LAST_SOLIC_DATE";
    private static final String SP_HAS_DOWNLOADED_ITINERARIES = "br.com.argo.expense.SP_HAS_DOWNLOADED_ITINERARIES";
    private static final String SP_LAST_UPDATE = "br.com.argo.expense.SP_LAST_UPDATE";
    private static final String SP_LAST_CATEGORIES_DATE = "br.com.argo.expense.SP_LAST_CATEGORIES_DATE";
    private static final String SP_BADGE_COUNT = "br.com.argo.expense.SP_BADGE_COUNT";
    private static final String SP_HAS_CURRENCIES_LIST = "br.com.argo.expense.SP_HAS_CURRENCIES_LIST";
    private static final String SP_LOGO_AGENCIA = "br.com.argo.expense.SP_LOGO_AGENCIA";
    private static final String SP_LOGO_CLIENTE = "br.com.argo.expense.SP_LOGO_CLIENTE";
    private static final String SP_COR_AGENCIA = "br.com.argo.expense.SP_COR_AGENCIA";
    private static final String SP_MOEDA_PADRAO = "br.com.argo.expense.SP_MOEDA_PADRAO";
    private static final String SP_IS_EXPENSE_CORPORATE = "br.com.argo.expense.SP_IS_EXPENSE_CORPORATE";
    private static final String SP_DATA_AVALIACAO_LOJA = "br.com.argo.expense.SP_DATA_AVALIACAO_LOJA";
    private static final String SP_AVALIACAO_LOJA = "br.com.argo.expense.SP_AVALIACAO_LOJA";

    private static final String SP_PERMITE_GIADIG = "br.com.argo.expense.SP_PERMITE_GIADIG";

    /**
     * This is the only state in the class, and every method goes through it rather than caching
     * values locally.
     */
    private SharedPreferences sharedPreferences;

    public DataHelper(Context context) {

        // The file name comes from Configurations.SHARED_PREFERENCES, and MODE_PRIVATE restricts
        // the file to this app. A null context fails here with an exception.
        this.sharedPreferences = context.getSharedPreferences(Configurations.SHARED_PREFERENCES, Context.MODE_PRIVATE);

    }

    /**
     * The resets are independent apply() calls, not one transaction, so another thread reading
     * mid-way may see some keys cleared and others not. The order of the calls does not change the
     * final stored state.
     */
    public void clearData() {

        setUsuario("");
        setUsuarioLogado(false);
        setUrlWS("");
        setUrlCliente("");
        setEmpresaId("");
        setUrlAgencia("");
        setLogin("");
        setToken("");
        setLogoAgencia("");
        setLogoCliente("");
        setUrlArgoWeb("");
        // Uses the same "#6040A1" that getCorAgencia returns for an absent key, so a cleared
        // colour and a never-set colour read the same.
        setCorAgencia("#6040A1");
        // Zero matches the 0L default of getLastSolicDate and getLastCategoriesDate, so after
        // clearing, callers cannot tell these timestamps from never-set ones.
        setLastSolicDate(0);
        setLastCategoriesDate(0);
        setCurrenciesList(false);
        // Passing null to putString removes the key, so getUrlSolicitacao afterwards returns its
        // null default rather than an empty string.
        setUrlSolicitacao(null);
        setDataAvaliacaoLoja(0);
        setAvaliacaoLoja(0);
        // The client id is not reset in this method. A later getClienteId still returns the last
        // stored value.
        setUserId("");
    }

    public boolean isSampleDataCreated() {
        return sharedPreferences.getBoolean(SP_IS_SAMPLE_DATA_CREATED, false);
    }

    public void setSampleDataCreated(boolean sampleDataCreated) {
        // apply() updates the in-memory copy at once and writes to disk later without reporting
        // failure. A following isSampleDataCreated call sees the new value immediately.
        sharedPreferences.edit().putBoolean(SP_IS_SAMPLE_DATA_CREATED, sampleDataCreated).apply();
    }

    public boolean isOldDataMigrated() {
        return sharedPreferences.getBoolean(SP_IS_OLD_DATA_MIGRATED, false);
    }

    public void setOldDataMigrated(boolean migrated) {
        sharedPreferences.edit().putBoolean(SP_IS_OLD_DATA_MIGRATED, migrated).apply();
    }

    public int getSampleDataVersion() {
        return sharedPreferences.getInt(SP_SAMPLE_DATA_VERSION, 0);
    }

    public void setSampleDataVersion(int version) {
        sharedPreferences.edit().putInt(SP_SAMPLE_DATA_VERSION, version).apply();
    }

    public String getVersion() {
        return sharedPreferences.getString(SP_VERSION, "");
    }

    public void setVersion(String version) {
        sharedPreferences.edit().putString(SP_VERSION, version).apply();
    }

    public boolean isFirstUse() {
        // Defaults to true, so a fresh install reports first use until setFirstUse(false) is
        // called.
        return sharedPreferences.getBoolean(SP_IS_FIRST_USE, true);
    }

    public void setFirstUse(boolean isFirstUse) {
        sharedPreferences.edit().putBoolean(SP_IS_FIRST_USE, isFirstUse).apply();
    }

    public String getLastLang() {
        return sharedPreferences.getString(SP_LAST_LANG, "");
    }

    public void setLastLang(String lastlang) {
        sharedPreferences.edit().putString(SP_LAST_LANG, lastlang).apply();
    }

    public String getEmail() {
        return sharedPreferences.getString(SP_EMAIL, "");
    }

    public void setEmail(String email) {
        sharedPreferences.edit().putString(SP_EMAIL, email).apply();
    }

    public boolean isEmailSent() {
        return sharedPreferences.getBoolean(SP_IS_EMAIL_SENT, false);
    }

    public void setEmailSent(boolean emailSent) {
        sharedPreferences.edit().putBoolean(SP_IS_EMAIL_SENT, emailSent).apply();
    }

    public float getKmValue() {
        // Returns 0 until a value is stored. For example, a caller multiplying a distance by this
        // gets 0 on a fresh install.
        return sharedPreferences.getFloat(SP_KM_VALUE, 0);
    }

    public void setKmValue(float km) {
        sharedPreferences.edit().putFloat(SP_KM_VALUE, km).apply();
    }

    public String getLogin() {
        return sharedPreferences.getString(SP_LOGIN, "");
    }
    public String getClienteId() {
        return sharedPreferences.getString(SP_CLIENTE_ID, "");
    }
    public String getEmpresaId() {
        return sharedPreferences.getString(SP_EMPRESA_ID, "");
    }

    public void setLogin(String login) {
        sharedPreferences.edit().putString(SP_LOGIN, login).apply();
    }

    public String getToken() {
        return sharedPreferences.getString(SP_TOKEN, "");
    }

    public void setToken(String token) {
        sharedPreferences.edit().putString(SP_TOKEN, token).apply();
    }

    public String getUrlCliente() {
        return sharedPreferences.getString(SP_URL_CLIENTE, "");
    }

    public void setUrlCliente(String urlCliente) {
        sharedPreferences.edit().putString(SP_URL_CLIENTE, urlCliente).apply();
    }
    public void setClienteId(String clienteId) {
        sharedPreferences.edit().putString(SP_CLIENTE_ID, clienteId).apply();
    }
    public void setEmpresaId(String empresaId) {
        sharedPreferences.edit().putString(SP_EMPRESA_ID, empresaId).apply();
    }

    public void setPolitics(Set<String> politics) {
        // The whole set replaces any earlier set under this key, and there is no merging with
        // stored entries.
        sharedPreferences.edit().putStringSet(SP_POLITICS, politics).apply();
    }

    public String getUrlAgencia() {
        return sharedPreferences.getString(SP_URL_AGENCIA, "");
    }

    public void setUrlAgencia(String urlAgencia) {
        sharedPreferences.edit().putString(SP_URL_AGENCIA, urlAgencia).apply();
    }

    public String getUrlArgoWeb() {
        return sharedPreferences.getString(SP_URL_ARGOWEB, "");
    }

    public void setUrlArgoWeb(String urlArgoWeb) {
        sharedPreferences.edit().putString(SP_URL_ARGOWEB, urlArgoWeb).apply();
    }

    public Boolean getUsuarioAprovador() {
        // The key is absent until set, and then this reads true, so the flag counts as granted
        // until setUsuarioAprovador(false) is stored. The primitive result is boxed, so it is
        // never null.
        return sharedPreferences.getBoolean(SP_USER_PERMISSIONS_APPROVER, true);
    }

    public void setUsuarioAprovador(boolean approverPermission) {
        sharedPreferences.edit().putBoolean(SP_USER_PERMISSIONS_APPROVER, approverPermission).apply();
    }

    public Boolean getUsuarioPossuiExpense() {
        // Like the approver flag, this defaults to true when the key is absent, and clearData does
        // not reset it.
        return sharedPreferences.getBoolean(SP_USER_PERMISSIONS_EXPENSE, true);
    }

    public void setUsuarioPossuiExpense(boolean userPossuiExpense) {
        sharedPreferences.edit().putBoolean(SP_USER_PERMISSIONS_EXPENSE, userPossuiExpense).apply();
    }

    public String getUrlWS() {
        return sharedPreferences.getString(SP_URL_WS, "");
    }

    public void setUrlWS(String urlWS) {
        sharedPreferences.edit().putString(SP_URL_WS, urlWS).apply();
    }

    public String getUrlSolicitacao() {
        // This is the only String getter here whose default is null, so callers must handle null
        // both before first set and after clearData.
        return sharedPreferences.getString(SP_URL_SOLICITACAO, null);
    }

    public void setUrlSolicitacao(String urlSolicitacao) {
        sharedPreferences.edit().putString(SP_URL_SOLICITACAO, urlSolicitacao).apply();
    }

    public String getUsuario() {
        return sharedPreferences.getString(SP_USUARIO, "");
    }

    public void setUsuario(String usuario) {
        sharedPreferences.edit().putString(SP_USUARIO, usuario).apply();
    }

    public String getUserId() {
        return sharedPreferences.getString(SP_USERID, "");
    }

    public void setUserId(String user) {
        sharedPreferences.edit().putString(SP_USERID, user).apply();
    }

    public boolean isUsuarioLogado() {
        return sharedPreferences.getBoolean(SP_USUARIO_LOGADO, false);
    }

    public void setUsuarioLogado(boolean usuarioLogado) {
        sharedPreferences.edit().putBoolean(SP_USUARIO_LOGADO, usuarioLogado).apply();
    }

    public long getLastSolicDate() {
        // The stored value is whatever long the caller passed. The default is 0L.
        return sharedPreferences.getLong(SP_LAST_SOLIC_DATE, 0L);
    }

    /**
     * clearData writes 0 here, which reads the same as a value never stored.
     */
    public void setLastSolicDate(long synchronizationDate) { sharedPreferences.edit().putLong(SP_LAST_SOLIC_DATE, synchronizationDate).apply();
    }

    public boolean hasDownloadItineraries() {
        return sharedPreferences.getBoolean(SP_HAS_DOWNLOADED_ITINERARIES, false);
    }

    public void setDownloadItineraries(boolean downloadItineraries) {
        sharedPreferences.edit().putBoolean(SP_HAS_DOWNLOADED_ITINERARIES, downloadItineraries).apply();
    }

    public long getLastUpdate() {
        return sharedPreferences.getLong(SP_LAST_UPDATE, 0L);
    }

    /**
     * clearData does not touch this key, so it survives a logout-style clear.
     */
    public void setLastUpdate(long lastUpdate) { sharedPreferences.edit().putLong(SP_LAST_UPDATE, lastUpdate).apply(); }

    public long getLastCategoriesDate() {
        return sharedPreferences.getLong(SP_LAST_CATEGORIES_DATE, 0L);
    }

    public void setLastCategoriesDate(long lastCategoriesDate) {
        sharedPreferences.edit().putLong(SP_LAST_CATEGORIES_DATE, lastCategoriesDate).apply();
    }

    /**
     * The count is kept as a long with default 0L, and clearData does not reset it.
     */
    public long getBadgeCount() {
        return sharedPreferences.getLong(SP_BADGE_COUNT, 0L);
    }

    public void setBadgeCount(long badgeCount) { sharedPreferences.edit().putLong(SP_BADGE_COUNT, badgeCount).apply();}

    public boolean hasCurrenciesList() {
        return sharedPreferences.getBoolean(SP_HAS_CURRENCIES_LIST, false);
    }

    public void setCurrenciesList(boolean currenciesList) {
        // clearData sets this to false, which matches the default for an absent key.
        sharedPreferences.edit().putBoolean(SP_HAS_CURRENCIES_LIST, currenciesList).apply();
    }
    public String getLogoAgencia() {
        return sharedPreferences.getString(SP_LOGO_AGENCIA, "");
    }

    public void setLogoAgencia(String logoAgencia) {
        sharedPreferences.edit().putString(SP_LOGO_AGENCIA, logoAgencia).apply();
    }

    public String getLogoCliente() {
        return sharedPreferences.getString(SP_LOGO_CLIENTE, "");
    }

    public void setLogoCliente(String logoCliente) {
        sharedPreferences.edit().putString(SP_LOGO_CLIENTE, logoCliente).apply();
    }

    public String getCorAgencia() {
        // "#6040A1" is the fallback colour string, and clearData writes the same value back.
        return sharedPreferences.getString(SP_COR_AGENCIA, "#6040A1");
    }

    public void setCorAgencia(String corAgencia) {
        sharedPreferences.edit().putString(SP_COR_AGENCIA, corAgencia).apply();
    }

    public String getMoedaPadrao() {
        // Defaults to "BRL" when no currency was stored. clearData does not reset it.
        return sharedPreferences.getString(SP_MOEDA_PADRAO, "BRL");
    }

    public void setMoedaPadrao(String moeda) {
        sharedPreferences.edit().putString(SP_MOEDA_PADRAO, moeda).apply();
    }

    public boolean isExpenseCorporate() {
        // Defaults to true for an absent key.
        return sharedPreferences.getBoolean(SP_IS_EXPENSE_CORPORATE, true);
    }

    public void setExpenseCorporate(boolean expenseCorporate) {
        sharedPreferences.edit().putBoolean(SP_IS_EXPENSE_CORPORATE, expenseCorporate).apply();
    }

    public long getDataAvaliacaoLoja() {
        // Stored as a long with default 0L. clearData writes 0, which matches a never-stored
        // value.
        return sharedPreferences.getLong(SP_DATA_AVALIACAO_LOJA, 0L);
    }

    public void setDataAvaliacaoLoja(long date) {
        sharedPreferences.edit().putLong(SP_DATA_AVALIACAO_LOJA, date).apply();
    }

    public int getAvaliacaoLoja() {
        // Defaults to 0, and clearData writes 0 as well.
        return sharedPreferences.getInt(SP_AVALIACAO_LOJA, 0);
    }

    public void setAvaliacaoLoja(int avaliacao) {
        sharedPreferences.edit().putInt(SP_AVALIACAO_LOJA, avaliacao).apply();
    }

    public Set<String> getPolitics() {
        // When the key is absent, a new empty ArraySet is returned on each call, so changes to it
        // are not saved. For a stored key, the returned set belongs to SharedPreferences and must
        // not be modified in place; to change the stored set, copy it, edit the copy and call
        // setPolitics.
        return sharedPreferences.getStringSet(SP_POLITICS, new ArraySet<>());
    }


    public void setPermiteGiadig(boolean permiteGiadig) {
        sharedPreferences.edit().putBoolean(SP_PERMITE_GIADIG, permiteGiadig).apply();
    }

    public Boolean getPermiteGiadig() {
        // Defaults to false, unlike the approver and expense flags, which default to true.
        // clearData leaves it unchanged.
        return sharedPreferences.getBoolean(SP_PERMITE_GIADIG, false);
    }



}
