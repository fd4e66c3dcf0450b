/*
 * Shows a one-button alert with a message on the activity's UI thread and runs an optional
 * callback after the user confirms.
 */
package br.com.gardatix.tms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertUtils {
    public interface Callback {
        void onConfirm();
    }

    // runOnUiThread / Runnable => garante que seja executado na main thread ui
    public static void alert(Activity activity, String message, String confirm, Callback callback )
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alerta;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                alerta = builder.create();
                // The positive button is attached to the built dialog rather than the builder; a
                // click first dismisses the dialog, then calls onConfirm only when a callback was
                // given, so a null callback just closes it.
                alerta.setButton(AlertDialog.BUTTON_POSITIVE, confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if( callback != null )
                            callback.onConfirm();
                    }
                });
                alerta.show();
            }
        });
    }
}
