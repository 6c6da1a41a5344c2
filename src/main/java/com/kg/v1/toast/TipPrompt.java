package com.kg.v1.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short tip in the middle of the screen; a new tip replaces the one still showing.
 */
public class TipPrompt {
    private Toast toast;

    public void show(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
