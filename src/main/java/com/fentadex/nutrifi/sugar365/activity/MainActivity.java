/*
 * Shows the signed-in patient's home screen: name, age and gender from the local database, the
 * next appointment from the server, and a profile picture. onCreate first checks for a stored
 * account and sends the user to the login screen when there is none. It then calls login(), which
 * decrypts the stored password and runs loginAsync. On code 0, loginAsync chains to
 * LoadAppointmentAsync, which fills the appointment views and then calls setProfileImage; that
 * method either loads a cached file or fetches the picture through downloadImage. Most failure
 * codes from either task show a dialog and close the activity.
 */
package com.fentadex.nutrifi.sugar365.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.fentadex.nutrifi.sugar365.R;
import com.fentadex.nutrifi.sugar365.database.DatabaseHandler;
import com.fentadex.nutrifi.sugar365.utils.AppCrypto;
import com.fentadex.nutrifi.sugar365.utils.AppUtil;
import com.fentadex.nutrifi.sugar365.utils.CircleTransform;
import com.fentadex.nutrifi.sugar365.utils.CustomProgressDialog;
import com.fentadex.nutrifi.sugar365.utils.FentadexException;
import com.fentadex.nutrifi.sugar365.utils.HttpUtil;
import com.fentadex.nutrifi.sugar365.utils.Logout;
import com.fentadex.nutrifi.sugar365.vo.AppointmentQueueVO;
import com.fentadex.nutrifi.sugar365.vo.ResponseVO;
import com.fentadex.nutrifi.sugar365.vo.UserInfoVO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

/**
 * Main Activity container for the Sugar 365 application.
 *
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Log tag shared by every Log.d call in this activity and its inner tasks.
     */
    private String TAG = "MainActivity";
    /**
     * The signed-in user's details, read once from the local database in onCreate.
     * setAgeAndGender, setProfileImage and downloadImage all read profile and picture fields from
     * it.
     */
    private UserInfoVO mInfoVO;
    private TextView tvAppointmentDate,tvPatientRegId,tvAppointmentWithPhoneNo;
    private ImageView ivCall,ivProfilePic;
    private String appointmentWithPhoneNumber;
    /**
     * Copied from mInfoVO in onCreate and sent as the patientId query parameter by
     * LoadAppointmentAsync.
     */
    private long patientId;
    private loginAsync loginAsync;
    private LoadAppointmentAsync mAsync;
    private LinearLayout llAppointmentDate;
    /**
     * Created by each downloadImage call and kept here only so onDestroy can stop it.
     */
    private RequestQueue rq;
    /**
     * Variable used for initializing the dialog
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    Toast.makeText(MainActivity.this, "Appointment Accepted", Toast.LENGTH_SHORT).show();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    Toast.makeText(MainActivity.this, "Appointment Rejected", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // checkAccount may call finish(), but finish() does not end onCreate, so the rest of this
        // method still runs. login() reads the accounts again and starts no request when none
        // exist.
        checkAccount();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle("Sugar 365 Days");
        ivProfilePic = findViewById(R.id.iv_profile_pic);
        // A placeholder picture, replaced later by setProfileImage once the appointment request
        // has finished.
        Picasso.with(getApplicationContext())
                .load(R.drawable.icon_user)
                .transform(new CircleTransform())
                .into(ivProfilePic);

        llAppointmentDate = findViewById(R.id.ll2);

        Button btNutritionAndFitness = findViewById(R.id.bt_nutrition_and_fitness);
        Button btUploadHealthRecord = findViewById(R.id.bt_upload_health_record);
        btNutritionAndFitness.setOnClickListener(this);
        btUploadHealthRecord.setOnClickListener(this);

        // The header comes from local storage rather than the network, so name, age and gender
        // appear before login completes.
        DatabaseHandler mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        mInfoVO = mDatabaseHandler.getUserDetails();
        patientId= mInfoVO.getPatientId();
        TextView tvName = findViewById(R.id.tvName);
        TextView tvAge = findViewById(R.id.tvAge);
        TextView tvSepGenderAge = findViewById(R.id.tvSepGenderAge);
        tvPatientRegId = findViewById(R.id.tv_patient_reg_id);
        TextView tvGender = findViewById(R.id.tvGender);
        tvAppointmentDate = findViewById(R.id.tvAppointmentDate);
        tvAppointmentWithPhoneNo = findViewById(R.id.tv_call_for_assistance);

        tvName.setText(mInfoVO.getFirstName());

        // Visibility is decided here. The later setText calls change only the text, so a view
        // hidden here stays hidden. For example, with gender 0 tvGender is gone even though it is
        // given the text "Female" below.
        setAgeAndGender(mInfoVO,tvAge,tvGender,tvSepGenderAge);
        tvAge.setText(AppUtil.convertToAge(mInfoVO.getDateOfBirth(),getApplicationContext()));
        try {
            login();
        } catch (FentadexException e) {
            e.printStackTrace();
        }
        tvGender.setText(mInfoVO.getGender() == 1 ? "Male" : "Female");
    }

    /**
     * Sets the AgeGender View Depending on the Various condition
     * @param mInfoVO
     * @param tvAge
     * @param tvGender
     * @param tvSepGenderAge
     */
    private void setAgeAndGender(UserInfoVO mInfoVO,TextView tvAge,TextView tvGender,TextView tvSepGenderAge){
        // An empty string from convertToAge counts as an unknown age, and gender 0 as an unknown
        // gender. There are four outcomes: both known shows age, separator and gender; age only
        // hides the separator and gender; gender only hides age and separator; neither known hides
        // all three. The separator is therefore visible only when both values are shown.
        if(!TextUtils.isEmpty(AppUtil.convertToAge(mInfoVO.getDateOfBirth(),getApplicationContext()))){
            if(mInfoVO.getGender()!=0) {
                tvSepGenderAge.setVisibility(View.VISIBLE);
                tvAge.setVisibility(View.VISIBLE);
                tvGender.setVisibility(View.VISIBLE);
                tvAge.setText(AppUtil.convertToAge(mInfoVO.getDateOfBirth(), getApplicationContext()));
                // Any non-zero code other than 1 is shown as "Female".
                tvGender.setText(mInfoVO.getGender() == 1 ? "Male" : "Female");
            }else{
                tvSepGenderAge.setVisibility(View.GONE);
                tvGender.setVisibility(View.GONE);
                tvAge.setVisibility(View.VISIBLE);
                tvAge.setText(AppUtil.convertToAge(mInfoVO.getDateOfBirth(),getApplicationContext()));
            }
        }else if(mInfoVO.getGender()!=0){
                tvSepGenderAge.setVisibility(View.GONE);
                tvGender.setVisibility(View.VISIBLE);
                tvAge.setVisibility(View.GONE);
                // Gender
                tvGender.setText(mInfoVO.getGender() == 1 ? "Male" : "Female");
            }else{
                tvSepGenderAge.setVisibility(View.GONE);
                tvGender.setVisibility(View.GONE);
                tvAge.setVisibility(View.GONE);
            }
    }


    @Override
    protected void onDestroy() {
        // rq stays null until downloadImage has run, so a queue is stopped only if one was
        // created. Stopping it halts its dispatchers, so no queued image request is sent once the
        // activity is gone.
        if (rq != null) {
            rq.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Checks if the account exists else redirects to Login activity
     */
    private void checkAccount() {
        AccountManager mAccountManager = AccountManager.get(getApplicationContext());
        // Accounts are looked up by the type named in R.string.package_name. login() uses the same
        // type, so both methods agree on whether a user is signed in.
        Account[] accounts = mAccountManager.getAccountsByType(getString(R.string.package_name));
        Log.d(TAG, "ACCOUNTS LENGTH=" + accounts.length);
        if (accounts.length == 0) {
            Intent i = new Intent(this, ActivityLogin.class);
            // CLEAR_TOP removes any activities above an existing login screen. Calling finish
            // afterwards takes this activity off the stack, so Back does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // The Logout object is created up front but runs only when the user confirms. The
            // cancel button just dismisses the dialog.
            final Logout mLogout = new Logout(this);
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.logout_msg))
                    .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mLogout.execute();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        // Every item, including logout, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_upload_health_record:
                // Both buttons open an activity in another app by explicit package and class name.
                // performInvokedAction decides whether to launch it or send the user to its store
                // listing.
                performInvokedAction(
                        "com.patientz.activity",
                        "com.patientz.activity.AuthenticatorActivity"
                );
                break;
            case R.id.bt_nutrition_and_fitness:
                String packageName="com.fentadex.nutrifi";
                String launcherActivity="com.fentadex.nutrifi.MainActivity";
                performInvokedAction(packageName,
                        launcherActivity
                );
                break;
        }
    }

    /**
     * Method to perform invoked action to different activity
     *
     * @param packageName  It should represent package name of the app we are trying to invoke.
     * @param launcherActivity It should represent Launcher Activity of the app we are trying to invoke.
     */
    private void performInvokedAction(String packageName,String launcherActivity) {
        boolean isIntentSafe = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(
                new ComponentName(
                        packageName,
                        launcherActivity
                )
        );
        PackageManager packageManager = getApplicationContext().getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // The intent names an explicit component, so queryIntentActivities returns a match only
        // when an installed app provides that exact activity.
        isIntentSafe = activities.size() > 0;
        if(isIntentSafe){
            startActivity(intent);
        }else{
            try {
                // The market: URI opens the store app's listing for packageName, which is appended
                // after the id= parameter. If no app handles that scheme, the
                // ActivityNotFoundException is caught and the same listing is opened as an https
                // web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * Sets the Image from the mInfoVO.getPicFileName()
     */
    private void setProfileImage() {
        // This path is relative; downloadImage prefixes the server URL. A null picture id becomes
        // "0" in the path.
        String imageUrl = "" + "webservices/getUploadedImage/" +
                (mInfoVO.getPicFileId() == null ? "0" : mInfoVO.getPicFileId());
        // The cache check uses only the picture file name. While a file with that name exists it
        // is reused without contacting the server, so a changed picture on the server is not
        // fetched.
        boolean isFileExists = AppUtil.checkIfFileExists(getApplicationContext(), mInfoVO.getPicFileName());
        Log.d(TAG, "File Exists ???" + isFileExists);
        if (!isFileExists) {
            Log.d(TAG, "Pic Id???" + mInfoVO.getPicFileId());
            Log.d(TAG, "Image Url???" + imageUrl);
            Log.d(TAG, "mPatientUserVO.getPicName()???" + mInfoVO.getPicFileName());
            downloadImage(imageUrl);
        } else {
            // This is the same folder that downloadImage writes to: the external storage root
            // followed by the profileImagePath resource.
            final String localPath = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
            File f = new File(localPath + mInfoVO.getPicFileName());
            Picasso.with(getApplicationContext())
                    .load(f)
                    .transform(new CircleTransform())
                    .into(ivProfilePic);
        }
    }

    /**
     * Downloads the image for the User
     *
     * @param imageUrl
     */
    public void downloadImage(String imageUrl) {
        final String fileName = mInfoVO.getPicFileName();
        // The relative imageUrl is joined to the serverUrl string resource to form the full
        // request URL.
        String url = MainActivity.this.getString(R.string.serverUrl) + imageUrl;
        // A new queue is created on every call. Assigning it replaces the previous reference, so
        // onDestroy stops only the most recent queue.
        rq = Volley.newRequestQueue(getApplicationContext());
        ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                //getting Bitmap from the server
                if (bitmap != null) {
                    // Save Image to local storage
                    String STORAGE_PATH = MainActivity.this.getString(R.string.profileImagePath);
                    // mkdirs result is ignored. If the directory cannot be created, the
                    // FileOutputStream below throws, the exception is only printed, and Picasso
                    // then fails to load the file and shows the default picture.
                    File cnxDir = new File(Environment.getExternalStorageDirectory(), STORAGE_PATH);
                    if (!cnxDir.exists()) {
                        cnxDir.mkdirs();
                    }
                    // The file is named after mInfoVO's picture name, so setProfileImage finds it
                    // on the next run and skips the download.
                    File file = new File(cnxDir, fileName);
                    try (OutputStream outStream = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality value 100 has no effect. The stream is
                        // closed by the try-with-resources block.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Picasso reads back the file just written rather than the bitmap in memory.
                    // If that read fails, the error drawable is shown.
                    final String localPath = Environment.getExternalStorageDirectory().getPath()
                            + MainActivity.this.getString(R.string.profileImagePath);
                    File f = new File(localPath + fileName);
                    Picasso.with(MainActivity.this.getApplicationContext())
                            .load(f)
                            .transform(new CircleTransform())
                            .error(R.drawable.ic_default_profilepic)
                            .into(ivProfilePic);
                } else {
                    // A null bitmap from the request falls back to the default profile picture.
                    Picasso.with(MainActivity.this.getApplicationContext())
                            .load(R.drawable.ic_default_profilepic)
                            .transform(new CircleTransform())
                            .into(ivProfilePic);
                }
            }
        }, 0, 0, null, null);
        // Volley delivers the response on the main thread, so the listener can update ivProfilePic
        // directly.
        rq.add(ir);
    }
    /**
     * Fetches the patient's next appointment. It is started only by loginAsync after a code-0
     * login, and its result drives the appointment section and then the profile picture.
     */
    public class LoadAppointmentAsync extends AsyncTask<String, String, ResponseVO> {
        ProgressDialog dialog;
        ResponseVO mResponseVO;
        Exception exception;
        @Override
        protected void onPreExecute() {
            Log.d(TAG,"ON PRE EXCEUTE");
            super.onPreExecute();
            dialog = new CustomProgressDialog(MainActivity.this,
                    getString(R.string.loadingAppointmentsMsg));
            dialog.show();
        }

        @Override
        protected ResponseVO doInBackground(String... input) {
            try {
                // Any exception, whether from the network call or from JSON parsing, is only
                // logged. mResponseVO then stays null, and onPostExecute treats that as a failure.
                String response = HttpUtil.callWebServiceWithParams("patientWebservices/getPatientNextAppointment?", "patientId="+patientId,getApplicationContext());
                if (response != null && response.trim().length()>0) {
                    Gson gobj = new Gson();
                    Type typeObject = new TypeToken<ResponseVO>(){}.getType();
                    mResponseVO = gobj.fromJson(response, typeObject);
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
            // Also null when the server returns an empty or blank body.
            return mResponseVO;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setMessage(progress[0]);
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so the progress dialog is closed here
            // instead.
            dialog.cancel();
            super.onCancelled();
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ResponseVO responseVO) {
            super.onPostExecute(responseVO);
            dialog.dismiss();
            if(responseVO!=null){
                // responseVO is the same object as mResponseVO, so mResponseVO.getResponse() in
                // these cases reads this response's message. Codes 500, 501, 2003, 900 and 204
                // show the server text and close the activity. Code 400 shows the registration
                // message and closes it. Code 0 fills the views. Any other code leaves the screen
                // unchanged.
                switch ((int)responseVO.getCode()){
                    case 500:

                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                    case 501:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                    case 400:
                        AppUtil.showDialog(MainActivity.this,getString(R.string.non_patient_registration));
                        finish();
                        break;
                    case 0:
                        Log.d(TAG, "LOADING APPOINTMENT SUCCESS");
                        ArrayList<AppointmentQueueVO> appointmentQueueVOs=responseVO.getAppointments();
                        if(appointmentQueueVOs!=null && appointmentQueueVOs.size()>0) {
                            // Only the first appointment in the returned list is shown.
                            AppointmentQueueVO appointmentQueueVO=appointmentQueueVOs.get(0);
                            Log.d(TAG,"TIME OF APPOINTMENT="+appointmentQueueVO.getTimeOfAppointment());


                            // The registration id is set whenever the list is non-empty, even when
                            // the appointment time is missing.
                            tvPatientRegId.setText(appointmentQueueVO.getOrgRegistrationId());

                            if(appointmentQueueVO.getTimeOfAppointment()!=null) {
                                llAppointmentDate.setVisibility(View.VISIBLE);
                                Log.d(TAG,"NEXT APPOINTMENT="+appointmentQueueVO.getTimeOfAppointment());
                                // The pattern gives a two-digit day, the full month name, a comma
                                // and a four-digit year, in the default locale.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM, yyyy");
                                tvAppointmentDate.setText(formatter.format(appointmentQueueVO.getTimeOfAppointment()));
                            }else{
                                Log.d(TAG,"TIME OF APPOINTMENT NULL");
                                Log.d(TAG,"VISIBILITY GONE");
                                llAppointmentDate.setVisibility(View.GONE);
                            }
                            if(!TextUtils.isEmpty(appointmentQueueVO.getAppointmentWithFirstName())){
                            }
                            // The "Call ... for any change" line is shown only when the
                            // organisation's phone number is present.
                            if(appointmentQueueVO.getOrgPhoneNumber()!=null){
                                tvAppointmentWithPhoneNo.setVisibility(View.VISIBLE);
                                tvAppointmentWithPhoneNo.setText("Call "+
                                        appointmentQueueVO.getOrgPhoneNumber()+" for any change");
                            }else{
                                tvAppointmentWithPhoneNo.setVisibility(View.GONE);
                            }
                        }else{
                            // A null or empty list hides only the date row; the registration id
                            // and phone views keep their layout defaults.
                            llAppointmentDate.setVisibility(View.GONE);
                        }
                        break;
                    case 2003:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;

                    case 900:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                    case 204:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                }
            }else{
                AppUtil.showDialog(MainActivity.this,
                        getString(R.string.loadingAppointmentsFailedMsg));
                finish();
            }
            // Runs after every outcome, including the ones that already called finish() and a null
            // response.
            setProfileImage();
        }
    }


    /**
     * Called from onCreate. When offline it shows a dialog but keeps the activity open, unlike the
     * failure paths in the tasks, which finish it.
     */
    public void login() throws FentadexException {
        if (AppUtil.isOnline(getApplicationContext())) {
            Log.d(TAG, "LOGIN IN");
            getIntent();
            AccountManager mAccountManager = AccountManager.get(getApplicationContext());
            Account[] accounts = mAccountManager.getAccountsByType(getApplicationContext().getString(R.string.package_name));
            // With no stored account nothing starts here; checkAccount has already opened the
            // login screen in that case.
            if(accounts.length!=0) {
                // The key is derived from the constant "s365" and the per-install secret. It
                // decrypts the password stored with the first account, and that account's name is
                // used as the email.
                SecretKey mSecretKey = AppCrypto.getSecretKey("s365", AppCrypto.getInstallSecret(getApplicationContext()));
                String plainPassword = AppCrypto.decrypt(mSecretKey, mAccountManager.getPassword(accounts[0]));
                String email = accounts[0].name;

                try{
                    // If creating or executing the task throws, the error is logged and the task
                    // is cancelled.
                    loginAsync = new loginAsync(email, plainPassword);
                    loginAsync.execute();
                }catch(Exception e){
                    Log.d(TAG,String.valueOf(e.getMessage()));
                    loginAsync.cancel(true);
                }

            }
        } else {
            AppUtil.showDialog(this, getString(R.string.offlineMode));
        }
    }


    /**
     * Signs in again with the stored credentials and, on success, starts LoadAppointmentAsync.
     * Both tasks show the loading-appointments message, so the user sees one message across the
     * two steps.
     */
    public class loginAsync extends AsyncTask<String, String, ResponseVO> {
        ProgressDialog dialog;
        String username;
        String password;
        ResponseVO mResponseVO;
        Exception exception;

        public loginAsync(String userName, String pwd) {
            this.username = userName;
            this.password = pwd;
            Log.d(TAG, "EMAIL=" + username);
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG,"ON PRE EXCEUTE");
            super.onPreExecute();
            dialog = new CustomProgressDialog(MainActivity.this,
                    getString(R.string.loadingAppointmentsMsg));
            dialog.show();
        }

        @Override
        protected ResponseVO doInBackground(String... input) {
            try {
                // Exceptions are logged and null is returned, which onPostExecute treats as a
                // failed login.
                String response = HttpUtil.login(username, password, getApplicationContext(), 0L);
                if (response != null && response.trim().length()>0) {
                    Gson gobj = new Gson();
                    Type typeObject = new TypeToken<ResponseVO>(){}.getType();
                    mResponseVO = gobj.fromJson(response, typeObject);
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
            }
            return mResponseVO;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ResponseVO responseVO) {
            super.onPostExecute(responseVO);
            dialog.dismiss();
            if (responseVO != null) {
                // Code 2 shows the offline message. Codes 201 and 202 both show the wrong email or
                // password message. Code 207 shows incomplete, 206 password expired and 400
                // non-registration. Codes 501, 204 and 2003 show the server text. Each of these
                // closes the activity. Code 0 loads appointments. Any other code only dismisses
                // the dialog, leaving no appointment data and the placeholder picture.
                switch ((int) responseVO.getCode()) {
                    case 2:
                        AppUtil.showDialog(MainActivity.this,getString(R.string.offlineMode));
                        finish();
                        break;
                    case 501:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                    case 207:
                        AppUtil.showDialog(MainActivity.this,getString(R.string.incomplete));
                        finish();
                        break;
                    case 201:
                        AppUtil.showDialog(MainActivity.this,getString(R.string.wrong_email_pwd_combo_msg));
                        finish();
                        break;
                    case 204:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                    case 2003:
                        AppUtil.showDialog(MainActivity.this,mResponseVO.getResponse());
                        finish();
                        break;
                    case 202:
                        AppUtil.showDialog(MainActivity.this,getString(R.string.wrong_email_pwd_combo_msg));
                        finish();
                        break;
                    case 400:
                        AppUtil.showDialog(MainActivity.this,getString(R.string.non_patient_registration));
                        finish();
                        break;
                    case 206:
                        AppUtil.showDialog(MainActivity.this,
                                getString(R.string.passwordExpire));
                        finish();
                        break;
                    case 0:
                        Log.d(TAG, "LOGIN SUCCESS");
                        //Calling load Appointment
                        mAsync = new LoadAppointmentAsync();
                        mAsync.execute();
                        break;
                }

            } else {
                // A null response means the request threw or returned an empty body, so the
                // activity closes after the message.
                AppUtil.showDialog(MainActivity.this,getString(R.string.login_failed_msg));
                finish();
            }
        }
    }

}
