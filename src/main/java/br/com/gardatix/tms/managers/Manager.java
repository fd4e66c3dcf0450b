package br.com.gardatix.tms.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.gardatix.tms.helpers.ExpenseDatabase;

/**
 * Base of the managers. They do their work on background threads and report through a Callback,
 * which returnOnMainThread runs on the main thread so it may touch views.
 */
public class Manager {

    /**
     * resultCode is Activity.RESULT_OK (-1) on success and Activity.RESULT_FIRST_USER (1) on
     * failure; extras may be null.
     */
    public interface Callback {
        void onComplete(int resultCode, Bundle extras);
    }

    protected ExpenseDatabase getDatabase(Context context) {
        return ExpenseDatabase.getInstance(context);
    }

    /**
     * Posts the result to the main looper. A null callback is ignored.
     */
    protected void returnOnMainThread(final Callback callback, final int resultCode, final Bundle extras) {
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(resultCode, extras);
            }
        });
    }
}
