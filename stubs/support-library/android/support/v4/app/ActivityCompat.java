/*
 * Stand-in for the Android Support Library's ActivityCompat, which no registry here serves.
 * Only the member that the app calls: it hands the request on to the framework's Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support class, there is no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
