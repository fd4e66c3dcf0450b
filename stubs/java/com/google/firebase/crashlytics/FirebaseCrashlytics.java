// Stand-in for Firebase Crashlytics (the served client cannot start without its build plugin and
// Google's backend): recorded exceptions go to the device log; keys and the user id are dropped.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded exception", throwable);
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, double value) {
    }

    public void setCustomKey(String key, int value) {
    }

    public void setUserId(String identifier) {
    }
}
