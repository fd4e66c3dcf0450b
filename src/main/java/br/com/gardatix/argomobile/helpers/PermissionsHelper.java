/*
 * Each method checks one runtime permission for the activity and returns true if it is already
 * granted. Otherwise it asks the user for that permission with the caller's request code and
 * returns false. The answer arrives later in the activity's permission-result callback under that
 * code. So a false return means "not granted yet", and the caller must act again once that
 * callback fires.
 */
package br.com.gardatix.argomobile.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionsHelper {
    public static boolean canWriteFiles(Activity activity, int requestCode){
        // On API 33 and above, the write check asks for READ_MEDIA_IMAGES, the same permission
        // that canReadFiles uses there. Below API 33 it asks for WRITE_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT > 32 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: the method returns false right away, before the user
            // answers.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    public static boolean canReadFiles(Activity activity, int requestCode){
        // API 33 and above ask for READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT > 32 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    public static boolean canUseInternet(Activity activity, int requestCode){
        // INTERNET is a normal permission on Android, granted at install time, so this check
        // usually passes without showing a prompt.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.INTERNET}, requestCode);
            return false;
        }
        return true;
    }

    public static boolean canAccessFineLocation(Activity activity, int requestCode){
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return false;
        }
        return true;
    }
}
