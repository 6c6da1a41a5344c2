/*
 * Gathers the app's prompts behind one shared instance. Toasts go to ToastUtil, the single-choice
 * list is built here on an AlertDialog, and the titled confirm dialog comes from DialogHelper. The
 * Context variant of show passes only the text on. showChoiceDialog is showChoiceDialogWithSummary
 * without summaries.
 */
package com.kg.v1.toast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.kg.v1.support.ToastUtil;
import com.kg.v1.ui.DialogHelper;

/**
 * 提示：Toast 可在任何线程调用；选择框和确认框在 Activity 上显示
 */
public class ToastManager {

    /**
     * Created when the class loads, so getInstance needs no lock and always returns the same
     * object.
     */
    private static final ToastManager instance = new ToastManager();

    public static ToastManager getInstance() {
        return instance;
    }

    public void show(String text) {
        ToastUtil.showToast(text);
    }

    public void show(int resId) {
        ToastUtil.showToast(resId);
    }

    public void show(Context context, String text) {
        ToastUtil.showToast(text);
    }

    /**
     * A list of choices with {@code checked} marked; a tap calls the listener and closes it.
     */
    public Dialog showChoiceDialog(Activity activity, String title, String[] items, int checked,
                                   DialogInterface.OnClickListener listener) {
        return showChoiceDialogWithSummary(activity, title, items, null, checked, listener);
    }

    /**
     * Like showChoiceDialog, each choice with its summary (if any) on a second line.
     */
    public Dialog showChoiceDialogWithSummary(Activity activity, String title, String[] items, String[] summaries,
                                              int checked, final DialogInterface.OnClickListener listener) {
        // Rows pair up with items by index. Summaries may be shorter than items or hold nulls, and
        // those rows show only the item: items {A, B} with summaries {s} give rows "A\ns" and "B".
        String[] rows = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            boolean hasSummary = summaries != null && i < summaries.length && summaries[i] != null;
            rows[i] = hasSummary ? items[i] + "\n" + summaries[i] : items[i];
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        // checked is the row marked at first. The wrapper hands the tapped index to the listener,
        // if there is one, then closes the dialog, so one tap makes the choice.
        builder.setSingleChoiceItems(rows, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
        return builder.show();
    }

    /**
     * A confirm dialog with a title above the message.
     */
    public Dialog showDialog(Activity activity, String title, boolean cancelOnTouchOutside, String message,
                             String ok, String cancel, DialogInterface.OnClickListener okListener,
                             DialogInterface.OnClickListener cancelListener,
                             DialogInterface.OnCancelListener onCancelListener,
                             DialogInterface.OnDismissListener onDismissListener) {
        Dialog dialog = DialogHelper.showDialog(activity, title, message, ok, cancel, okListener, cancelListener,
                onCancelListener, onDismissListener);
        // This is set after DialogHelper has already shown the dialog and applies from then on.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
