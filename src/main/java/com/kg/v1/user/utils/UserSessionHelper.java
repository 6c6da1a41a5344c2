package com.kg.v1.user.utils;

import android.app.Activity;
import android.content.Intent;

import com.kg.v1.user.UserMainActivity;
import com.kg.v1.user.ui.AccountSetPasswordFragment;

/**
 * Account actions that need the signed-in session.
 */
public class UserSessionHelper {
    private static UserSessionHelper instance;

    public static UserSessionHelper getInstance() {
        if (instance == null) {
            instance = new UserSessionHelper();
        }
        return instance;
    }

    /**
     * Opens the set-password screen without a phone, so it sends the code to the session's bound
     * phone.
     */
    public void startSetPassword(Activity activity) {
        Intent intent = new Intent(activity, UserMainActivity.class);
        intent.putExtra(UserMainActivity.EXTRA_FRAGMENT, AccountSetPasswordFragment.class);
        activity.startActivity(intent);
    }
}
