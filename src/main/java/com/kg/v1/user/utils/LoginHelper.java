package com.kg.v1.user.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kg.v1.user.UserMainActivity;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.ui.AccountLoginFragment;
import com.kg.v1.user.ui.PhoneLoginFragment;

/**
 * Opens the sign-in screens (UserMainActivity, SMS login first) and restores the session at
 * launch.
 */
public class LoginHelper {

    public static void startLogin(Activity activity) {
        startLoginWithType(activity, 1);
    }

    /** The result code is UserMainActivity.RESULT_LOGIN when the user signed in. */
    public static void startLoginForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(loginIntent(activity, 1), requestCode);
    }

    /**
     * @param type 1 opens the SMS code login, any other the password login
     */
    public static void startLoginWithType(Activity activity, int type) {
        if (activity != null) {
            activity.startActivity(loginIntent(activity, type));
        }
    }

    private static Intent loginIntent(Activity activity, int type) {
        Intent intent = new Intent(activity, UserMainActivity.class);
        intent.putExtra(UserMainActivity.EXTRA_FRAGMENT, type == 1 ? PhoneLoginFragment.class : AccountLoginFragment.class);
        Bundle args = new Bundle();
        // The first screen has nothing to go back to.
        args.putBoolean("ACTION_VIEW_VISIBLE", false);
        intent.putExtra(UserMainActivity.EXTRA_ARGS, args);
        return intent;
    }

    /** The way the user last chose to sign in, kept as the session's login source. */
    public static void recordLoginType(int type) {
        UserSession.getInstance().setLoginSource(type);
    }

    /**
     * At launch, after the saved session was read back: asks the server for the user of the saved
     * token, which refreshes the session or signs it out.
     */
    public static void restoreLoginState() {
        UserApi.refreshUserInfo();
    }
}
