// Stand-in for the Google Places SDK's Places (com.google.android.libraries.places), which is not
// served for this SDK level: it only keeps the key that the autocomplete screen sends with its search.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    static String apiKey;

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        Places.apiKey = apiKey;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
