/*
 * Shows a short or long toast from any thread by posting the Toast call to the given activity's UI
 * thread, because a toast has to be shown there.
 */
package br.com.gardatix.argomobile.helpers;

import android.app.Activity;
import android.widget.Toast;

public class NotificationsHelper {
    public static void showToast(final Activity activity, final String text, final boolean longDuration){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
