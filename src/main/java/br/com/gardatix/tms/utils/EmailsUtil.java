package br.com.gardatix.tms.utils;

import android.util.Patterns;

public class EmailsUtil {

    /** False for null or empty text. */
    public static boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
