package br.com.gardatix.tms;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import br.com.gardatix.tms.helpers.ExpenseDatabase;

/**
 * The app's own Application as every test starts it (robolectric.properties). Robolectric keeps one
 * class loader for the whole run, so first it drops what the previous test left in static fields:
 * the shared database helper, and FileProvider's roots, which name the previous test's folders.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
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
