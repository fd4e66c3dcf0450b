/*
 * Base activity for the app's screens. It gives typed access to the shared Application object and
 * plays a left-right slide whenever a screen finishes. It also manages one blocking progress
 * dialog held in a field. showProgressDialog and closeProgressDialog post their work to the UI
 * thread, so they can be called from background threads, and both act on that same field.
 */
package br.com.gardatix.tms;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Activity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public Application getApp() {
        return (Application) getApplication();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    protected void showProgressDialog(final String title, final String message, final boolean canCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    // A failed dismiss is only recorded to Crashlytics, so a new dialog is still
                    // shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }


                // Any earlier dialog was dismissed above, so the field refers to at most one
                // visible dialog.
                progressDialog = ProgressDialog.show(Activity.this, title, message, true);
                progressDialog.setCancelable(canCancel);
            }
        });
    }

    protected void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                progressDialog = null;
            }
        });
    }
}
