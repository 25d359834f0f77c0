package com.ralbedor.thedailywheel.util;

import android.util.Base64;
import android.util.Patterns;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

/**
 * Small checks on user input, and the Authorization header of the backend.
 */
public class Utility {

    /** True for null, empty or blank text. */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** True when the field holds no text but blanks. */
    public static boolean isNullOrEmpty(EditText editText) {
        return editText == null || isNullOrEmpty(editText.getText().toString());
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** "Basic " and the Base64 of "user:password", on one line. */
    public static String getAuthorizationHeader(String user, String password) {
        String credentials = user + Constants.STR_COLON + password;
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
