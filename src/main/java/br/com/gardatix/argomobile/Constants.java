/*
 * Shared constants for the app: preference and setting key names, the key under which tasks put
 * result lists in a Bundle, a default hex colour, and time lengths in milliseconds.
 */
package br.com.gardatix.argomobile;

public class Constants {
    public static final String MIN_VERSION_APP = "ARGO_MOBILE_ANDROID_MIN_VERSION";
    public static final String ARGO_MOBILE_ANDROID_VERSION_IN_STORE = "ARGO_MOBILE_ANDROID_VERSION_IN_STORE";
    public static final String SYNC_ERROR = "SYNC_ERROR";
    public static final String EXTRA_ARRAY = "br.com.gardatix.argomobile.EXTRA_ARRAY";
    public static final String DEFAULT_COLOR = "#6040A1";

    /**
     * Keys for putting an error message and an HTTP status code into a Bundle.
     */
    public static final String BUNDLE_ERROR = "BUNDLE_ERROR";
    public static final String BUNDLE_STATUS_CODE = "BUNDLE_STATUS_CODE";

    /**
     * Milliseconds, the unit of System.currentTimeMillis(). DAY is one day: 60000 * 60 * 24 =
     * 86,400,000 ms.
     */
    public static final long MINUTE = 60000;
    public static final long DAY = MINUTE * 60 * 24;
}
