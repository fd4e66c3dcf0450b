package br.com.gardatix.tms.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import br.com.gardatix.argomobile.Constants;
import br.com.gardatix.tms.BuildConfig;
import br.com.gardatix.tms.R;

public class FirebaseUtils {

    /**
     * Reads the minimum app version (a version code) from Remote Config and, when the installed
     * version is below it, asks the user to update in the Play Store. Without a value nothing shows.
     */
    public static void verifyIfHasUpdateAndDisplayDialog(final Activity activity) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (activity.isFinishing() || BuildConfig.VERSION_CODE >= remoteConfig.getLong(Constants.MIN_VERSION_APP)) {
                    return;
                }
                AlertUtils.alert(activity, activity.getString(R.string.message_update_required), activity.getString(R.string.label_update_app), new AlertUtils.Callback() {
                    @Override
                    public void onConfirm() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=br.com.gardatix.tms")));
                    }
                });
            }
        });
    }
}
