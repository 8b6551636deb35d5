package com.fentadex.nutrifi.sugar365;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.fentadex.nutrifi.sugar365.activity.ActivityLogin;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import webservice.WebService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: they run the main looper while the app's tasks and the web service work.
 */
public class Support {

    /**
     * Runs the stand-in web service around a test class, as its {@code @ClassRule}.
     */
    public static ExternalResource webService() {
        // One server for a whole test class. before and after run once, so the tests in it share
        // the server.
        return new ExternalResource() {
            private HttpServer server;

            @Override
            protected void before() throws IOException {
                server = WebService.start(WebService.PORT);
            }

            @Override
            protected void after() {
                server.stop(0);
            }
        };
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 rounds. Each idles the looper for 20 ms of fake time and sleeps 20 ms of real time,
        // so at least 10 real seconds pass before the error.
        for (int i = 0; i < 500; i++) {
            // The clock moves too, for what the app's libraries post with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep lets the app's background threads and the web service work between
            // looper rounds.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void waitForDialog(String message) throws InterruptedException {
        waitFor("a dialog saying: " + message, () -> {
            // Only the latest dialog counts. A matching dialog that a later one has replaced does
            // not pass.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage());
        });
    }

    /**
     * The next activity that the activity starts, past its permission requests.
     */
    public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local.
        Intent[] started = new Intent[1];
        // Each check consumes one started intent. Permission requests are passed over and polling
        // goes on.
        waitFor("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction()));
        return started[0];
    }

    /**
     * The first network seen is kept, so setOnline(true) can restore it after setOnline(false) has
     * set null.
     */
    private static NetworkInfo connected;

    public static void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connected == null) {
            connected = connectivityManager.getActiveNetworkInfo();
        }
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? connected : null);
    }

    /**
     * Types the email and password into a new sign-in screen.
     */
    public static ActivityLogin typeSignIn(String email, String password) {
        // A new activity on each call, taken through its lifecycle to resumed.
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginUsername)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        return activity;
    }

    /**
     * Signs in on the sign-in screen, with the web service running, and gives the intent that it opens
     * the main screen with.
     */
    public static Intent signIn(String email, String password) throws InterruptedException {
        ActivityLogin activity = typeSignIn(email, password);
        activity.findViewById(R.id.button_login).performClick();
        // Returns what the sign-in screen started, past any permission requests.
        return waitForStartedActivity(activity);
    }
}
