package com.kg.v1.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Makes the app's common dialogs.
 */
public class DialogFactory {

    /** Shows a spinning-wheel dialog with the message and returns it. */
    public static Dialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
