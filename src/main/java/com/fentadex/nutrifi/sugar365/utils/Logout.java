/*
 * execute works in a fixed order: first every account of the type named by package_name, then the
 * profile table, then the switch to the sign-in screen. Finishing the activity takes it off the
 * back stack.
 */
package com.fentadex.nutrifi.sugar365.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentadex.nutrifi.sugar365.R;
import com.fentadex.nutrifi.sugar365.activity.ActivityLogin;
import com.fentadex.nutrifi.sugar365.database.DatabaseHandler;

/**
 * Signs out: forgets the stored account and profile and goes back to the sign-in screen.
 */
public class Logout {
    private final Activity activity;

    public Logout(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        // The application context serves the account manager and the database, so neither holds on
        // to the activity.
        Context context = activity.getApplicationContext();
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(context.getString(R.string.package_name))) {
            accountManager.removeAccountExplicitly(account);
        }
        DatabaseHandler.dbInit(context).deleteUserDetails();
        activity.startActivity(new Intent(activity, ActivityLogin.class));
        activity.finish();
    }
}
