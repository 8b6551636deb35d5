/*
 * Checks a successful sign-in against the test web service, and the sign-up link. After sign-in,
 * the main screen is started with the email and password as extras. The account is saved under the
 * package_name type with its password kept only in AppCrypto's encrypted form, and the profile
 * lands in DatabaseHandler.
 */
package com.fentadex.nutrifi.sugar365.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.fentadex.nutrifi.sugar365.R;
import com.fentadex.nutrifi.sugar365.Support;
import com.fentadex.nutrifi.sugar365.database.DatabaseHandler;
import com.fentadex.nutrifi.sugar365.utils.AppCrypto;
import com.fentadex.nutrifi.sugar365.utils.FentadexException;
import com.fentadex.nutrifi.sugar365.vo.UserInfoVO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    /**
     * One web service serves every test of the class.
     */
    @ClassRule
    public static final ExternalResource webService = Support.webService();

    @Test
    public void signInStoresAccountAndProfileThenOpensMainScreen() throws Exception {
        ActivityLogin activity = Support.typeSignIn("asha@example.com", "asha-pass");
        activity.findViewById(R.id.button_login).performClick();

        Intent started = Support.waitForStartedActivity(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("asha@example.com", started.getStringExtra("email"));
        assertEquals("asha-pass", started.getStringExtra("pwd"));
        assertTrue(activity.isFinishing());
        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType(activity.getString(R.string.package_name));
        assertEquals("asha@example.com", accounts[0].name);
        // The account manager holds the Base64 text from AppCrypto.encrypt, not the password
        // itself.
        String stored = accountManager.getPassword(accounts[0]);
        // The key is rebuilt from the fixed password string with this install's secret as salt;
        // decryption succeeding shows sign-in sealed the text under that same pair.
        assertEquals("asha-pass", AppCrypto.decrypt(
                AppCrypto.getSecretKey("s365", AppCrypto.getInstallSecret(activity)), stored));
        // Any other salt derives another key, so the GCM tag check fails and decrypt wraps that
        // error in FentadexException.
        assertThrows(FentadexException.class,
                () -> AppCrypto.decrypt(AppCrypto.getSecretKey("s365", "SECRET_KEY_PLACEHOLDER"), stored));
        UserInfoVO profile = DatabaseHandler.dbInit(activity).getUserDetails();
        assertEquals(101, profile.getPatientId());
        assertEquals("Asha", profile.getFirstName());
    }

    @Test
    public void signUpOpensTheRegisterPageInTheBrowser() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The sign-up link opens the register page through an ACTION_VIEW intent, which a browser
        // handles.
        activity.findViewById(R.id.signup_link).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8365/register?orgId=43", browser.getDataString());
    }
}
