package com.fentadex.nutrifi.sugar365.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a web service call runs.
 */
public class CustomProgressDialog extends ProgressDialog {

    /**
     * Only sets the message. The caller still has to call show.
     */
    public CustomProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
