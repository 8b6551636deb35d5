/*
 * Runs the login screen: it checks the typed email and password, sends them to the server on a
 * background task, and acts on the numeric code in the parsed reply. On code 0 it stores an
 * account with the encrypted password in AccountManager, saves the "Self" patient and the first
 * appointment to the local database, and opens MainActivity. Other codes show a message dialog.
 * The sign-up link opens a registration page in the browser, and the running task is shared
 * through mAsync so that onDestroy can cancel it.
 */
package com.fentadex.nutrifi.sugar365.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fentadex.nutrifi.sugar365.R;
import com.fentadex.nutrifi.sugar365.database.DatabaseHandler;
import com.fentadex.nutrifi.sugar365.utils.AppCrypto;
import com.fentadex.nutrifi.sugar365.utils.AppUtil;
import com.fentadex.nutrifi.sugar365.utils.CustomProgressDialog;
import com.fentadex.nutrifi.sugar365.utils.FentadexException;
import com.fentadex.nutrifi.sugar365.utils.HttpUtil;
import com.fentadex.nutrifi.sugar365.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.sugar365.vo.PatientUserVO;
import com.fentadex.nutrifi.sugar365.vo.ResponseVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import javax.crypto.SecretKey;

public class ActivityLogin extends AppCompatActivity {
    /**
     * Log tag for every message this activity writes.
     */
    private final String TAG = "LoginFragment";
    EditText mUsernameEdit;
    EditText mPasswordEdit;
    Button loginButton, signupButton;
    InputMethodManager imm;
    public String username, password;
    /**
     * Holds the most recent login task so onDestroy can cancel it; each login attempt replaces it.
     */
    loginAsync mAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Request code 0 matches nothing here, and onRequestPermissionsResult only passes the
        // result to super, so the login flow goes on whether or not the permissions are granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                                           Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS}, 0);

        getSupportActionBar().hide();
        imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mUsernameEdit = findViewById(R.id.loginUsername);
        mPasswordEdit = findViewById(R.id.loginPassword);

        // The listener always returns false, so the key event still reaches the field's normal
        // handling after the Enter check.
        mPasswordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "keyCode: " + keyCode + " event: " + event);
                // Pressing Enter in the password field submits the login
                if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    login(v);
                }

                return false;
            }
        });

        loginButton = findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the soft keyboard before the progress dialog appears.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView()
                        .getWindowToken(), 0);

                login(v);

            }
        });

        // Its click listener is attached in onResume rather than here.
        signupButton = findViewById(R.id.signup_link);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Any account of this app's type counts as already signed in, and MainActivity is started.
     * This activity is not finished, so Back returns to it.
     */
    private void checkAccount() {

        AccountManager mAccountManager = AccountManager.get(getApplicationContext());
        Account[] accounts = mAccountManager.getAccountsByType(getString(R.string.package_name));
        Log.d(TAG, "ACCOUNTS LENGTH=" + accounts.length);
        if (accounts.length != 0) {
            Intent i = new Intent(ActivityLogin.this, MainActivity.class);
            startActivity(i);
        }
    }

    /**
     * Three stages: the device must be online, loginCheck must pass, and then a new task runs with
     * the trimmed field values. A failed check shows the offline dialog or the validation message
     * instead.
     */
    public void login(View v) {
        if (AppUtil.isOnline(getApplicationContext())) {

            if (loginCheck()) {
                Log.d(TAG, "SIGNING IN");
                try {
                    mAsync = new loginAsync(mUsernameEdit.getText().toString().trim(), mPasswordEdit.getText().toString().trim());
                    mAsync.execute();
                } catch (Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    mAsync.cancel(true);
                }
            }
        } else {
            AppUtil.showDialog(ActivityLogin.this, getString(R.string.offlineMode));
        }
    }

    @Override
    public void onResume() {
        // A new listener is set on every resume and replaces the one before; the online check is
        // made at click time.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isOnline(getApplicationContext())) {
                    directToSignUpWebPageOnBrowser();
                } else {
                    AppUtil.showDialog(ActivityLogin.this, getString(R.string.offlineMode));
                }
            }
        });
        super.onResume();
    }

    private void directToSignUpWebPageOnBrowser() {
        // The URL is the serverUrl string resource followed by the register path and a fixed orgId
        // query value.
        String signUpPageUrl = getString(R.string.serverUrl) + "register" + "?orgId=" + "43";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(signUpPageUrl));
        startActivity(browserIntent);
    }

    /**
     * Scans the whole list and keeps the last entry whose relationship equals "Self", ignoring
     * case. For [Child, Self] it returns the second entry, and it returns null when no entry
     * matches.
     */
    private PatientUserVO getOwnerSelfProfile(ArrayList<PatientUserVO> patientUserVO) {

        PatientUserVO mUserVO = null;
        for (PatientUserVO mPatientUserVO : patientUserVO) {
            if (mPatientUserVO.getRelationship().equalsIgnoreCase("Self")) {
                mUserVO = mPatientUserVO;
            }
        }
        return mUserVO;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops onPostExecute from running on a destroyed activity, because a
        // cancelled AsyncTask calls onCancelled instead.
        if (mAsync != null) {
            mAsync.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Empty checks use trimmed text, so an input of only spaces gives the toast. The email check
     * uses the raw text, and a bad email sets an inline error and focus on the username field. The
     * result is true only when both fields are filled and the email is valid.
     */
    public Boolean loginCheck() {
        boolean isValid = false;
        if (mUsernameEdit.getText().toString().trim().length() != 0
                && mPasswordEdit.getText().toString().trim().length() != 0) {

            if (AppUtil.isValidEmail(mUsernameEdit.getText().toString())) {
                isValid = true;
            } else {
                isValid = false;
                mUsernameEdit.setError(getString(R.string.email_invalid_error_msg));
                mUsernameEdit.requestFocus();
            }
        } else {
            AppUtil.showToastLong(getApplicationContext(), getString(R.string.email_or_pwd_empty_error));
        }
        return isValid;
    }

    /**
     * Carries the credentials through its constructor; the String varargs passed to execute are
     * not used.
     */
    public class loginAsync extends AsyncTask<String, String, ResponseVO> {
        String username = "";
        String password = "";
        ProgressDialog dialog;
        Exception exception;
        ResponseVO mResponseVO;

        public loginAsync(String userName, String pwd) {
            this.username = userName;
            this.password = pwd;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "ON PRE EXCEUTE");
            super.onPreExecute();
            // The dialog is created on the UI thread before the request starts and is closed in
            // onPostExecute or onCancelled.
            dialog = new CustomProgressDialog(ActivityLogin.this, getString(R.string.wait_msg));
            dialog.show();
        }

        @Override
        protected ResponseVO doInBackground(String... input) {
            try {
                String response = HttpUtil.login(username, password, getApplicationContext(), 0L);
                // A null or blank reply leaves mResponseVO null, and onPostExecute shows that as
                // the generic login failure.
                if (response != null) {
                    if (response.trim().length() > 0) {
                        Gson gobj = new Gson();
                        Type typeObject = new TypeToken<ResponseVO>() {
                        }.getType();
                        mResponseVO = gobj.fromJson(response, typeObject);
                    }
                }
            } catch (Exception e) {
                // Network or parse exceptions are only logged, so they also end as a null result.
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
            return mResponseVO;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setMessage(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // onCancelled replaces onPostExecute after a cancel, so the dialog must be closed here
            // as well.
            dialog.cancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ResponseVO responseVO) {
            super.onPostExecute(responseVO);
            dialog.dismiss();
            if (responseVO != null){
                // The server code is cast to int so it can be matched against the case labels.
                switch ((int) responseVO.getCode()) {
                    case 0:
                        // Store the account with its password encrypted
                        AccountManager mAccountManager = AccountManager.get(getApplicationContext());
                        try {
                            // The key comes from a fixed label plus the install secret. The
                            // password stored is taken again from the password field, not from the
                            // task's own copy.
                            SecretKey mSecretKey = AppCrypto.getSecretKey("s365", AppCrypto.getInstallSecret(getApplicationContext()));
                            Log.d(TAG, "1");
                            String encryptPass = AppCrypto.encrypt(mSecretKey, mPasswordEdit.getText().toString().trim());
                            Log.d(TAG, "1");
                            Account account = new Account(mUsernameEdit.getText().toString().trim(), getApplicationContext().getString(R.string.package_name));
                            Log.d(TAG, "1");
                            mAccountManager.addAccountExplicitly(account, null, null);
                            Log.d(TAG, "1");
                            mAccountManager.setPassword(account, encryptPass);
                            Log.d(TAG, "1");
                        } catch (FentadexException e) {
                            Log.d(TAG, e.getMessage());
                        }
                        //Getting UserPatients from ResponseVO
                        ArrayList<PatientUserVO> patientUserVO = responseVO.getPatientUserVO();
                        Log.d(TAG, "Checking patient list from web..." + patientUserVO);
                        PatientUserVO ownerSelf;
                        ownerSelf = getOwnerSelfProfile(patientUserVO);

                        DatabaseHandler mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
                        AppointmentQueueVO appointmentQueueVO = null;
                        // Only the first appointment is kept; with no appointments null is passed.
                        if (responseVO.getAppointments() != null && responseVO.getAppointments().size() > 0) {
                            appointmentQueueVO = responseVO.getAppointments().get(0);
                        }
                        // ownerSelf is null when no patient has the "Self" relationship.
                        mDatabaseHandler.insertUserDetails(ownerSelf, appointmentQueueVO);


                        Intent mIntent = new Intent(ActivityLogin.this, MainActivity.class);
                        mIntent.putExtra("email", mUsernameEdit.getText().toString().trim());
                        mIntent.putExtra("pwd", mPasswordEdit.getText().toString().trim());
                        startActivity(mIntent);

                        // finish removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                        break;

                    // Codes 201 and 202 both show the wrong email or password message.
                    case 201:
                        AppUtil.showDialog(ActivityLogin.this, getString(R.string.wrong_email_pwd_combo_msg));
                        break;
                    case 202:
                        AppUtil.showDialog(ActivityLogin.this, getString(R.string.wrong_email_pwd_combo_msg));
                        break;
                    case 206:
                        AppUtil.showDialog(ActivityLogin.this, getString(R.string.passwordExpire));
                        break;

                    case 207:
                        AppUtil.showDialog(ActivityLogin.this, getString(R.string.incomplete));
                        break;
                    case 400:
                        AppUtil.showDialog(ActivityLogin.this, getString(R.string.non_patient_registration));
                        break;
                    case 204:
                        // Codes 204, 501 and 2003 show the server's own response text.
                        AppUtil.showDialog(ActivityLogin.this, mResponseVO.getResponse());
                        break;
                    case 2:
                        AppUtil.showDialog(ActivityLogin.this, getString(R.string.offlineMode));
                        break;
                    case 501:
                        AppUtil.showDialog(ActivityLogin.this, mResponseVO.getResponse());
                        break;
                    case 2003:
                        AppUtil.showDialog(ActivityLogin.this, mResponseVO.getResponse());
                        break;
                    // Any other code closes the dialog and shows nothing.
                    default:
                        break;
                }

            }else{
                // Reached when the reply was empty, failed to parse or the request threw.
                AppUtil.showDialog(ActivityLogin.this, getString(R.string.login_failed_msg));
            }
        }

    }
}
