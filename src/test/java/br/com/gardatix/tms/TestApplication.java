package br.com.gardatix.tms;

import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import br.com.gardatix.tms.helpers.ExpenseDatabase;

/**
 * The app's own Application as every test starts it (robolectric.properties). Robolectric keeps one
 * class loader for the whole run, so first it waits for the AsyncTasks the previous test left
 * running (a menu's refresh would write its rows into this test's database), then drops what that
 * test left in static fields: the shared database helper, and FileProvider's roots, which name the
 * previous test's folders.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ExpenseDatabase.getInstance(this).close();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
