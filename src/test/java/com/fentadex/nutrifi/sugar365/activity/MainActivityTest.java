/*
 * Drives the main screen through Robolectric, with the test web service running for the whole
 * class. Most tests first sign in through Support.signIn, which stores the account and profile and
 * yields the intent the sign-in screen started, then open MainActivity with that intent. Some
 * tests change the stored password or profile, or remove the network, to steer what the screen
 * does: send the user back to sign-in, show the profile, load the next appointment, fetch the
 * picture, open companion apps, or sign out.
 */
package com.fentadex.nutrifi.sugar365.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentadex.nutrifi.sugar365.R;
import com.fentadex.nutrifi.sugar365.Support;
import com.fentadex.nutrifi.sugar365.database.DatabaseHandler;
import com.fentadex.nutrifi.sugar365.utils.AppCrypto;
import com.fentadex.nutrifi.sugar365.vo.PatientUserVO;
import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @ClassRule
    public static final ExternalResource webService = Support.webService();

    /**
     * setup runs the activity through create, start and resume, so the layout and the screen's
     * start-up work are in place on return.
     */
    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withoutAccountSendsToSignInAndFinishes() {
        // Robolectric gives each test a fresh application, so no account is stored and the screen
        // sends the user to sign-in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileShowsNameWithAgeAndGenderInTheirFourCases() throws Exception {
        // The four accounts cover a known age with a gender, age only, gender only, and neither.
        assertProfile("asha", "Asha", true, "Female");
        assertProfile("chen", "Chen", true, null);
        assertProfile("dina", "Dina", false, "Male");
        assertProfile("ben", "Ben", false, null);
    }

    private static void assertProfile(String account, String name, boolean age, String gender) throws Exception {
        // Each call signs in anew, which replaces the stored profile with this account's; the
        // network is removed only after sign-in, which needs it.
        Support.setOnline(true);
        Intent intent = Support.signIn(account + "@example.com", account + "-pass");
        Support.setOnline(false);
        MainActivity activity = open(intent);

        assertEquals(name, text(activity, R.id.tvName));
        assertEquals(age, shown(activity, R.id.tvAge));
        // A shown age reads like convertToAge's output, a number followed by " years"; a hidden
        // one must not.
        assertEquals(age, text(activity, R.id.tvAge).matches("\\d+ years"));
        assertEquals(gender != null, shown(activity, R.id.tvGender));
        if (gender != null) {
            assertEquals(gender, text(activity, R.id.tvGender));
        }
        // The separator between gender and age shows only when both do.
        assertEquals(age && gender != null, shown(activity, R.id.tvSepGenderAge));
    }

    @Test
    public void refreshShowsTheNextAppointment() throws Exception {
        MainActivity activity = open(Support.signIn("asha@example.com", "asha-pass"));

        // waitFor runs the main looper in steps, since the appointment reply arrives after open
        // returns.
        Support.waitFor("the appointment date",
                () -> "20 January, 2030".equals(text(activity, R.id.tvAppointmentDate)));
        assertTrue(shown(activity, R.id.ll2));
        assertEquals("REG-101", text(activity, R.id.tv_patient_reg_id));
        assertEquals("Call 080-4000-1001 for any change", text(activity, R.id.tv_call_for_assistance));
    }

    @Test
    public void refreshWithoutAppointmentHidesTheDateRow() throws Exception {
        MainActivity activity = open(Support.signIn("ben@example.com", "ben-pass"));

        // For an account with no appointment, the row holding the date hides and the screen stays
        // open.
        Support.waitFor("the date row hidden", () -> !shown(activity, R.id.ll2));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordChangedOnTheWebServiceShowsWrongPasswordAndCloses() throws Exception {
        Intent intent = Support.signIn("asha@example.com", "asha-pass");
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = accountManager.getAccountsByType(
                RuntimeEnvironment.getApplication().getString(R.string.package_name))[0];
        // The stored password is swapped for another one sealed with the same key, so it still
        // decrypts; the screen signs in again with it and is refused.
        accountManager.setPassword(account,
                AppCrypto.encrypt(AppCrypto.getSecretKey("s365",
                        AppCrypto.getInstallSecret(RuntimeEnvironment.getApplication())), "old-pass"));
        MainActivity activity = open(intent);

        Support.waitForDialog(activity.getString(R.string.wrong_email_pwd_combo_msg));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownPatientShowsTheServiceTextAndCloses() throws Exception {
        Intent intent = Support.signIn("asha@example.com", "asha-pass");
        // The stored profile is replaced by one whose id the web service does not know; the null
        // appointment is accepted since insertUserDetails reads only the user.
        DatabaseHandler.dbInit(RuntimeEnvironment.getApplication()).insertUserDetails(
                new Gson().fromJson("{\"patientId\":999,\"firstName\":\"Asha\"}", PatientUserVO.class), null);
        MainActivity activity = open(intent);

        // The web service's own text for the unknown id is shown, and the screen then finishes.
        Support.waitForDialog("No patient with id 999");
        assertTrue(activity.isFinishing());
    }

    /**
     * Native graphics mode is needed so the bitmaps hold real pixels for the colour checks below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureIsDownloadedSavedAndShownRound() throws Exception {
        MainActivity activity = open(Support.signIn("asha@example.com", "asha-pass"));
        // This is the same path AppUtil.checkIfFileExists builds: storage root, profileImagePath
        // and file name joined as text.
        File saved = new File(Environment.getExternalStorageDirectory().getPath()
                + activity.getString(R.string.profileImagePath) + "asha.png");

        Support.waitFor("the saved picture", saved::exists);
        ImageView picture = activity.findViewById(R.id.iv_profile_pic);
        Support.waitFor("the round picture", () -> {
            // Until the image has loaded, the view's drawable is not a BitmapDrawable, so the wait
            // keeps going.
            if (!(picture.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            // The centre must have the picture's colour and the corner must be fully transparent,
            // which holds only once CircleTransform has cut the picture round.
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == 0xFFE65100
                    && Color.alpha(bitmap.getPixel(0, 0)) == 0;
        });
    }

    @Test
    public void companionButtonsOpenTheInstalledAppElseItsStorePage() throws Exception {
        Intent intent = Support.signIn("asha@example.com", "asha-pass");
        Support.setOnline(false);
        MainActivity activity = open(intent);
        ShadowActivity screen = shadowOf(activity);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());

        // Nutrition and Fitness is installed; Upload Health Record is not
        ComponentName nutrition = new ComponentName("com.fentadex.nutrifi", "com.fentadex.nutrifi.MainActivity");
        // Registering an activity with a MAIN filter in that package makes the package manager
        // report the app as installed and launchable.
        packageManager.addActivityIfNotPresent(nutrition);
        packageManager.addIntentFilterForActivity(nutrition, new IntentFilter(Intent.ACTION_MAIN));
        activity.findViewById(R.id.bt_nutrition_and_fitness).performClick();
        assertEquals(nutrition, screen.getNextStartedActivity().getComponent());

        activity.findViewById(R.id.bt_upload_health_record).performClick();
        // The app that is not installed is offered through a market link to its store page.
        assertEquals("market://details?id=com.patientz.activity", screen.getNextStartedActivity().getDataString());

        // Nothing handles market: links, and a browser handles https
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The market link therefore fails, and the screen falls back to
        // the https store page the browser handles.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.bt_upload_health_record).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.patientz.activity",
                screen.getNextStartedActivity().getDataString());
    }

    @Test
    public void signOutAsksThenForgetsAccountAndProfileAndOpensSignIn() throws Exception {
        Intent intent = Support.signIn("asha@example.com", "asha-pass");
        Support.setOnline(false);
        MainActivity activity = open(intent);
        AccountManager accountManager = AccountManager.get(activity);
        String accountType = activity.getString(R.string.package_name);

        // Sign-out asks first; the negative button leaves the account in place and the screen
        // open.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.logout_msg), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the button click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, accountManager.getAccountsByType(accountType).length);
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Confirming runs the sign-out: no accounts of the type are left, the profile reads back
        // empty with id 0, and the sign-in screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accountManager.getAccountsByType(accountType).length);
        assertEquals(0, DatabaseHandler.dbInit(activity).getUserDetails().getPatientId());
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
