/*
 * Small helpers the screens share: a network check, an email check, a dialog and a toast for
 * messages, an age label from a birth date, and a test for a saved profile picture. None of them
 * keeps state; each works only on its arguments and the given context.
 */
package com.fentadex.nutrifi.sugar365.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.fentadex.nutrifi.sugar365.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class AppUtil {

    /**
     * Whether the active network is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // Empty or null text is refused before the platform email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showDialog(Context context, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The age in whole years on today's date, or "" when the date of birth is unknown.
     */
    public static String convertToAge(Date dateOfBirth, Context context) {
        if (dateOfBirth == null) {
            return "";
        }
        Calendar born = Calendar.getInstance();
        born.setTime(dateOfBirth);
        Calendar today = Calendar.getInstance();
        // Subtracting years overcounts by one until this year's birthday. For example, if the
        // person was born on the 20th of a month and the check runs on the 19th of that month with
        // a year difference of 34, the age becomes 33.
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age + " years";
    }

    /**
     * Whether the profile picture of that name is saved under profileImagePath on external storage.
     */
    public static boolean checkIfFileExists(Context context, String fileName) {
        // The storage root, the profileImagePath string and the file name are joined as plain
        // text, with no separator added between them.
        return new File(Environment.getExternalStorageDirectory().getPath()
                + context.getString(R.string.profileImagePath) + fileName).exists();
    }
}
