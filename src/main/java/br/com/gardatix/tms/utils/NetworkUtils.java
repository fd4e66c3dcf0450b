package br.com.gardatix.tms.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NetworkUtils {

    public interface Callback {
        void isOnline(boolean online);
    }

    /**
     * Answers once, on the main thread after the caller's code has run, from the device's
     * connectivity state (DeviceUtil.isInternetAvailable).
     */
    public static void checkActiveInternetConnection(Context context, final Callback callback) {
        final boolean online = DeviceUtil.isInternetAvailable(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.isOnline(online);
            }
        });
    }
}
