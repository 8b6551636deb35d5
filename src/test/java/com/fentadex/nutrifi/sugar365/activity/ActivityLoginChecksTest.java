/*
 * Checks how the sign-in screen refuses bad input and reports failed sign-ins: empty fields, a
 * malformed email, no network, a wrong password, a message written by the web service, and no web
 * service at all. The class has no web service rule, so each test that needs a server starts its
 * own on WebService.PORT and stops it in finally. That leaves the port free, so the last test sees
 * no server.
 */
package com.fentadex.nutrifi.sugar365.activity;

import android.view.KeyEvent;
import android.widget.EditText;

import com.fentadex.nutrifi.sugar365.R;
import com.fentadex.nutrifi.sugar365.Support;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import webservice.WebService;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginChecksTest {

    @Test
    public void emptyFieldsInvalidEmailAndNoNetworkAreRefused() throws Exception {
        // Only the password is empty here, and the refusal comes as a toast rather than a dialog.
        ActivityLogin activity = Support.typeSignIn("asha@example.com", "");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals(activity.getString(R.string.email_or_pwd_empty_error), ShadowToast.getTextOfLatestToast());

        activity = Support.typeSignIn("asha", "asha-pass");
        activity.findViewById(R.id.button_login).performClick();
        EditText username = activity.findViewById(R.id.loginUsername);
        // A malformed email is reported as an error on the email field itself.
        assertEquals(activity.getString(R.string.email_invalid_error_msg), username.getError().toString());

        // With the active network removed, the click ends in the offline dialog.
        Support.setOnline(false);
        Support.typeSignIn("asha@example.com", "asha-pass").findViewById(R.id.button_login).performClick();
        Support.waitForDialog(activity.getString(R.string.offlineMode));
    }

    @Test
    public void wrongPasswordEnteredByEnterKeyShowsTheFixedMessage() throws Exception {
        HttpServer webService = WebService.start(WebService.PORT);
        try {
            ActivityLogin activity = Support.typeSignIn("asha@example.com", "not-her-password");
            // Pressing Enter on the password field signs in just as the button does.
            activity.findViewById(R.id.loginPassword)
                    .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Support.waitForDialog(activity.getString(R.string.wrong_email_pwd_combo_msg));
        } finally {
            webService.stop(0);
        }
    }

    @Test
    public void serviceOwnTextIsShown() throws Exception {
        // A web service that refuses every sign-in with code 2003 and a text of its own
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                WebService.PORT), 0);
        // Every path gets status 200 with the same JSON, so the refusal is carried by the code
        // field, not by the HTTP status.
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"code\":2003,\"response\":\"Your account is locked\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        refusing.start();
        try {
            Support.typeSignIn("asha@example.com", "asha-pass").findViewById(R.id.button_login).performClick();
            Support.waitForDialog("Your account is locked");
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void noReplyShowsLoginFailed() throws Exception {
        // Nothing listens on the port in this test, so the request fails and the generic
        // login-failed message appears.
        ActivityLogin activity = Support.typeSignIn("asha@example.com", "asha-pass");
        activity.findViewById(R.id.button_login).performClick();
        Support.waitForDialog(activity.getString(R.string.login_failed_msg));
    }
}
