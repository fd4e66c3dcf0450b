/*
 * Holds the app's shared constants: keys for intent extras and SharedPreferences entries, request
 * codes for activity results and permission prompts, colors parsed once at class load, file naming
 * rules and the storage folder path. Every member is static. The only mutable one is
 * STORAGE_FOLDER_ABSOLUTE_PATH, which starts on public external storage and switches to an
 * app-specific directory when setContext runs. Application.onCreate calls setContext before it
 * configures the image cache, so code that reads the path after startup sees the replaced value.
 */
package br.com.gardatix.tms;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class Configurations {

    // Intent extras
    public static final String EXTRA_EXPENSE = "br.com.argo.expense.EXTRA_EXPENSE";
    public static final String EXTRA_REPORT = "br.com.argo.expense.EXTRA_REPORT";
    public static final String EXTRA_RECEIPT = "br.com.argo.expense.EXTRA_RECEIPT";
    public static final String EXTRA_TITLE = "br.com.argo.expense.EXTRA_TITLE";
    public static final String EXTRA_EXPENSE_LIST = "br.com.argo.expense.EXTRA_EXPENSE_LIST";
    public static final String EXTRA_USER = "br.com.argo.expense.EXTRA_USER";
    public static final String EXTRA_DELETED = "br.com.argo.expense.EXTRA_DELETED";
    public static final String EXTRA_SELECTED_CATEGORY_INDEX = "br.com.argo.expense.EXTRA_SELECTED_CATEGORY_INDEX";
    public static final String EXTRA_SELECTED_PAYMENT_METHOD_INDEX = "br.com.argo.expense.EXTRA_SELECTED_PAYMENT_METHOD_INDEX";
    public static final String EXTRA_SELECTED_OS_INDEX = "br.com.argo.expense.EXTRA_SELECTED_OS_INDEX";
    public static final String EXTRA_ITEMS = "br.com.argo.expense.EXTRA_ITEMS";
    public static final String EXTRA_ITEMS_COLORS = "br.com.argo.expense.EXTRA_ITEMS_COLORS";
    public static final String EXTRA_SELECT_ITEM = "br.com.argo.expense.EXTRA_SELECT_ITEM";
    public static final String EXTRA_IS_CORPORATE = "br.com.argo.expense.EXTRA_IS_CORPORATE";
    public static final String EXTRA_ADAPTER_CLASS = "br.com.argo.expense.EXTRA_ADAPTER_CLASS";
    public static final String EXTRA_ITEMS_CHANGED = "br.com.argo.expense.EXTRA_ITEMS_CHANGED";
    public static final String EXTRA_SOLICITACAO = "br.com.argo.expense.EXTRA_SOLICITACAO";
    public static final String EXTRA_SOLICITACAO_ID = "br.com.argo.expense.EXTRA_SOLICITACAO_ID";
    public static final String EXTRA_SOLICITACOES = "br.com.argo.expense.EXTRA_SOLICITACOES";
    public static final String EXTRA_PREVISAO = "br.com.argo.expense.EXTRA_PREVISAO";
    public static final String EXTRA_LOCATION = "br.com.argo.expense.EXTRA_LOCATION";
    public static final String EXTRA_SHOW_RECEIPT_ACTIONS = "br.com.argo.expense.EXTRA_SHOW_RECEIPT_ACTIONS";
    public static final String EXTRA_PHOTO_PATH = "br.com.argo.expense.EXTRA_PHOTO_PATH";
    public static final String EXTRA_PHOTO_NAME = "br.com.argo.expense.EXTRA_PHOTO_NAME";
    public static final String EXTRA_IS_NEW_EXPENSE = "br.com.argo.expense.EXTRA_IS_NEW_EXPENSE";
    public static final String EXTRA_IS_MULTIPLE_SELECT = "br.com.argo.expense.EXTRA_IS_MULTIPLE_SELECT";
    public static final String EXTRA_IS_REFUNDABLE = "br.com.argo.expense.EXTRA_IS_REFUNDABLE";
    public static final String EXTRA_SELECTED_ITEM = "br.com.argo.expense.EXTRA_SELECTED_ITEM";
    public static final String EXTRA_SELECTED_ITEMS = "br.com.argo.expense.EXTRA_SELECTED_ITEMS";

    public static final String EXTRA_IS_USUARIO_LOGADO = "br.com.argo.expense.EXTRA_IS_USUARIO_LOGADO";
    public static final String EXTRA_PERMITE_WEBCHECKIN = "br.com.argo.expense.EXTRA_PERMITE_WEBCHECKIN";

    public static final String EXTRA_URL_CIA_AEREA = "br.com.argo.expense.EXTRA_URL_CIA_AEREA";
    public static final String EXTRA_CIA_AEREA = "br.com.argo.expense.EXTRA_CIA_AEREA";

    public static final String EXTRA_NRO_SOL = "br.com.argo.expense.EXTRA_NRO_SOL";

    // Constants
    public static final String SHARED_PREFERENCES = "br.com.argo.expense.SHARED_PREFERENCES";
    public static final String AMPLITUDE_KEY = "YOUR_AMPLITUDE_KEY";

    public static final String COLOR_STRING_GRAFITE = "#45554C";
    /**
     * Colors are parsed once when the class loads. Color.parseColor accepts #RRGGBB and #AARRGGBB
     * and throws on a malformed string, which would fail class initialization.
     */
    public static final int COLOR_GRAFITE = Color.parseColor(COLOR_STRING_GRAFITE);
    public static final int COLOR_GRAFITE_1 = Color.parseColor("#6e7c84");
    public static final int COLOR_GRAFITE_2 = Color.parseColor("#aab1b4");
    public static final int COLOR_PURPLE = Color.parseColor("#6040A1");
    public static final int COLOR_PURPLE_1 = Color.parseColor("#995CB1");
    public static final int COLOR_RED = Color.parseColor("#CC0000");
    /**
     * Same RGB as COLOR_PURPLE_1 with an alpha byte of AA, which is 170 of 255, roughly two thirds
     * opaque.
     */
    public static final int COLOR_PURPLE_1_TRANSPARENT = Color.parseColor("#AA995CB1");

    /**
     * Kept as strings rather than ints, so callers parse them where they use them.
     */
    public static final String LIST_UNSELECTED_COLOR = "#ffffff";
    public static final String LIST_SELECTED_COLOR = "#dddddf";

    /**
     * Ends with a slash, as does the absolute path built from it, so file names can be appended
     * directly.
     */
    public static final String STORAGE_FOLDER = "/ArgoMobile/";
    /**
     * Not final: this public external storage path is only the initial value, and setContext
     * replaces it with an app-specific directory.
     */
    public static String STORAGE_FOLDER_ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + Configurations.STORAGE_FOLDER;

    public static final String PICTURES_EXTENSION = ".jpg";
    /**
     * Unlike PICTURES_EXTENSION, this suffix has no leading dot and carries its own name part, so
     * it is appended straight onto a base name.
     */
    public static final String PICTURES_THUMB_EXTENSION = "thumb.png";
    /**
     * Width and height are equal, so thumbnails fit a 150 by 150 square box.
     */
    public static final int PICTURES_THUMB_WIDTH = 150;
    public static final int PICTURES_THUMB_HEIGHT = 150;

    /**
     * Request codes come back in onActivityResult and are compared there. Every value here fits in
     * the lower 16 bits that FragmentActivity allows for startActivityForResult.
     */
    public static final int REQUEST_CODE_NEW_EXPENSE = 1001;
    public static final int REQUEST_CODE_TAKE_PICTURE = 1002;
    public static final int REQUEST_CODE_EDIT_EXPENSE = 1003;
    public static final int REQUEST_CODE_VIEW_RECEIPT = 1004;
    public static final int REQUEST_CODE_SELECT_LIST_ITEM = 1005;
    public static final int REQUEST_CODE_CONFIRM = 1006;
    public static final int REQUEST_CODE_SELECT_FILE = 7;
    public static final int REQUEST_CODE_LOGIN = 1015;
    public static final int REQUEST_CODE_META_DADOS = 1021;

    /**
     * Permission request codes come back in onRequestPermissionsResult, not onActivityResult, so
     * they are matched apart from the activity request codes.
     */
    public static final int REQUEST_CHECK_LOCATION_PERMISSION = 2;
    public static final int REQUEST_CHECK_INTERNET_PERMISSION = 3;
    public static final int REQUEST_CHECK_WRITE_EXTERNAL_STORAGE_PERMISSION = 4;
    public static final int REQUEST_CHECK_READ_EXTERNAL_STORAGE_PERMISSION = 5;

    public static final int EXPENSE_DATABASE_VERSION = 13;
    public static final String EXPENSE_DATABASE_NAME = "br.com.argo.expense.EXPENSE_DATABASE";

    /**
     * A broadcast reaches only receivers registered for its exact action string, so sender and
     * receiver must both use these constants.
     */
    public static final String INTENT_GPS_LOCATION_UPDATE = "br.com.argo.expense.INTENT_GPS_LOCATION_UPDATE";
    public static final String INTENT_ACTION_LOCATION_UPDATE = "br.com.argo.expense.INTENT_ACTION_LOCATION_UPDATE";

    public static final int LOCATION_MIN_ACCURACY = 120;

    public static final int REQUEST_CODE_VIEW_SOLIC = 1016;
    public static final int REQUEST_CODE_SOLICITACAO = 1018;
    public static final int REQUEST_CODE_QRCODE = 1020;

    /**
     * Same values as Activity.RESULT_OK (-1) and Activity.RESULT_FIRST_USER (1), so they can be
     * passed to setResult and compared with resultCode.
     */
    public static final int STATUS_OK = -1;
    public static final int STATUS_ERROR = 1;

    // SharedPreferences
    public static final String SP_EMAIL = "br.com.argo.expense.SP_EMAIL";
    public static final String SP_USERID = "br.com.argo.expense.SP_USERID";
    public static final String SP_IS_FIRST_USE = "br.com.argo.expense.SP_IS_FIRST_USE";
    public static final String SP_TOKEN = "br.com.argo.expense.SP_TOKEN";
    public static final String SP_IS_EMAIL_SENT = "br.com.argo.expense.SP_IS_EMAIL_SENT";
    public static final String SP_IS_EXPENSE_CORPORATE = "br.com.argo.expense.SP_IS_EXPENSE_CORPORATE";
    public static final String SP_POLITICS = "br.com.argo.expense.SP_POLITICS";
    public static final String SP_IS_SAMPLE_DATA_CREATED = "br.com.argo.expense.SP_IS_SAMPLE_DATA_CREATED";
    public static final String SP_IS_OLD_DATA_MIGRATED = "br.com.argo.expense.SP_IS_OLD_DATA_MIGRATED";
    public static final String SP_LAST_UPDATE = "br.com.argo.expense.SP_LAST_UPDATE";
    public static final String SP_LAST_SOLIC_DATE = "br.com.argo.expense.SP_LAST_SOLIC_DATE";

    public static final String SP_LAST_CATEGORIES_DATE = "br.com.argo.expense.SP_LAST_CATEGORIES_DATE";

    public static final String SP_KM_VALUE = "br.com.argo.expense.SP_KM_VALUE";
    public static final String SP_BADGE_COUNT = "br.com.argo.expense.SP_BADGE_COUNT";

    public static final String SP_HAS_CURRENCIES_LIST = "br.com.argo.expense.SP_HAS_CURRENCIES_LIST";
    public static final String SP_USUARIO = "br.com.argo.expense.SP_USUARIO";
    public static final String SP_USUARIO_LOGADO = "br.com.argo.expense.SP_USUARIO_LOGADO";
    public static final String SP_LOGIN = "br.com.argo.expense.SP_LOGIN";
    public static final String SP_IS_LOGIN_ORIGIN = "br.com.argo.expense.SP_IS_LOGIN_ORIGIN";

    public static final String SP_URL_AGENCIA = "br.com.argo.expense.SP_URL_AGENCIA";
    public static final String SP_URL_CLIENTE = "br.com.argo.expense.SP_URL_CLIENTE";
    public static final String SP_URL_WS = "br.com.argo.expense.SP_URL_WS";
    public static final String SP_EMPRESA_ID = "br.com.argo.expense.SP_EMPRESA_ID";
    public static final String SP_COR_AGENCIA = "br.com.argo.expense.SP_COR_AGENCIA";
    public static final String SP_MOEDA_PADRAO = "br.com.argo.expense.SP_MOEDA_PADRAO";
    public static final String SP_CLIENTE_ID = "br.com.argo.expense.SP_CLIENTE_ID";
    public static final String SP_LOGO_AGENCIA = "br.com.argo.expense.SP_LOGO_AGENCIA";
    public static final String SP_LOGO_CLIENTE = "br.com.argo.expense.SP_LOGO_CLIENTE";
    public static final String SP_USER_PERMISSIONS_EXPENSE = "br.com.argo.expense.SP_USER_PERMISSIONS_EXPENSE";
    public static final String SP_USER_PERMISSIONS_APPROVER = "br.com.argo.expense.SP_USER_PERMISSIONS_APPROVER";
    public static final String SP_LAST_LANG = "br.com.argo.expense.SP_LAST_LANG";
    public static final String SP_SAMPLE_DATA_VERSION = "br.com.argo.expense.SP_SAMPLE_DATA_VERSION";
    public static final String SP_PERMITE_GIADIG = "br.com.argo.expense.SP_PERMITE_GIADIG";
    public static final String SP_URL_ARGOWEB = "br.com.argo.expense.SP_URL_ARGOWEB";
    public static final String SP_URL_SOLICITACAO = "br.com.argo.expense.SP_URL_SOLICITACAO";

    public static final String SP_AVALIACAO_LOJA = "br.com.argo.expense.SP_AVALIACAO_LOJA";
    public static final String SP_DATA_AVALIACAO_LOJA = "br.com.argo.expense.SP_DATA_AVALIACAO_LOJA";

    public static final String SP_VERSION = "br.com.argo.expense.SP_VERSION";

    public static final String SP_HAS_DOWNLOADED_ITINERARIES = "br.com.argo.expense.SP_HAS_DOWNLOADED_ITINERARIES";

    // GMS
    public static final String GOOGLE_GCM_PROJECT = "YOUR_GCM_SENDER_ID";

    // Google Places
    public static final int REQUEST_CODE_GOOGLE_PLACES = 1008;

    // Google Directions
    public static final String GOOGLE_DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    public static final String GOOGLE_DIRECTIONS_KEY = "YOUR_GOOGLE_API_KEY";

    public static final long SPLASH_SCREEN_DURATION_TIME = 3300;

    /**
     * The start and end address pickers use distinct codes so that onActivityResult can tell which
     * field a result belongs to.
     */
    public static final int REQUEST_CODE_ADDRESS_START = 1012;
    public static final int REQUEST_CODE_ADDRESS_END = 1013;
    public static final int REQUEST_CODE_GPS_TRACKER = 1014;
    public static final int REQUEST_CODE_NEW_ROUTE = 1014;

    /**
     * Replaces the storage path with the app-specific external files directory, which Android
     * creates if needed, and adds a trailing slash like STORAGE_FOLDER. Call it with any context,
     * as Application.onCreate does, before reading STORAGE_FOLDER_ABSOLUTE_PATH.
     */
    public static void setContext (Context context) {
        // Wrapping the context gives access to getExternalFilesDir, whose argument names a
        // subdirectory under the app's external files directory.
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File storageRootDir = contextWrapper.getExternalFilesDir(STORAGE_FOLDER);
        STORAGE_FOLDER_ABSOLUTE_PATH = storageRootDir.getPath() + "/";

    }

    /**
     * Request codes for the expense, report and approval screens, in the same 1000s range as the
     * activity request codes above.
     */
    public static final int REQUEST_CODE_CREATE_EXPENSE = 1009;
    public static final int REQUEST_CODE_CREATE_REPORT = 1010;
    public static final int REQUEST_CODE_EDIT_REPORT = 1011;
    public static final int REQUEST_CODE_APROVADOR = 1019;
    public static final int REQUEST_CODE_REPROVAR = 1017;
}
