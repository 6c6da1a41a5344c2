/*
 * Builds and shows an AlertDialog with a message, an ok button and, when the cancel text isn't
 * null, a cancel button. Every public method ends in the nine-argument showDialog. The shorter
 * ones pass null for the title and for the listeners they lack, show is another name for the
 * six-argument form, and showConfirmDialog then sets whether back may cancel the dialog.
 */
package com.kg.v1.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框：一个确定按钮，取消文字不为空时再加一个取消按钮；按钮点击后对话框关闭
 */
public class DialogHelper {

    public static Dialog showDialog(Context context, String message, String ok, String cancel,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener) {
        // A null title and null cancel and dismiss listeners leave those parts off.
        return showDialog(context, null, message, ok, cancel, okListener, cancelListener, null, null);
    }

    public static Dialog showDialog(Context context, String message, String ok, String cancel,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener,
                                    DialogInterface.OnCancelListener onCancelListener,
                                    DialogInterface.OnDismissListener onDismissListener) {
        return showDialog(context, null, message, ok, cancel, okListener, cancelListener, onCancelListener,
                onDismissListener);
    }

    public static Dialog show(Context context, String message, String ok, String cancel,
                              DialogInterface.OnClickListener okListener,
                              DialogInterface.OnClickListener cancelListener) {
        return showDialog(context, message, ok, cancel, okListener, cancelListener);
    }

    public static Dialog showConfirmDialog(Context context, String message, String ok, String cancel,
                                           DialogInterface.OnClickListener okListener,
                                           DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        Dialog dialog = showDialog(context, message, ok, cancel, okListener, cancelListener);
        // false keeps back from closing the dialog; UpdateManager relies on this for a forced
        // update.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog showDialog(Context context, String title, String message, String ok, String cancel,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener,
                                    DialogInterface.OnCancelListener onCancelListener,
                                    DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(ok, okListener);
        // A null title gives a dialog with only the message and the buttons.
        if (title != null) {
            builder.setTitle(title);
        }
        // A null cancel text gives a single-button dialog, and cancelListener is then never used.
        if (cancel != null) {
            builder.setNegativeButton(cancel, cancelListener);
        }
        builder.setOnCancelListener(onCancelListener);
        builder.setOnDismissListener(onDismissListener);
        // builder.show() creates, shows and returns the dialog, so callers can still change it, as
        // ToastManager does with the outside-touch setting.
        return builder.show();
    }
}
