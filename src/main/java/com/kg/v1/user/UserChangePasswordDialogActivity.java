package com.kg.v1.user;

import android.support.v4.app.Fragment;

import com.kg.v1.user.ui.AccountSetPasswordFragment;

/**
 * Changes the signed-in user's password: the set-password screen without a phone, so the code
 * goes to the bound phone. Leaves with RESULT_OK once the server took the new password.
 */
public class UserChangePasswordDialogActivity extends UserMainActivity {

    @Override
    protected Class<? extends Fragment> getFirstFragment() {
        return AccountSetPasswordFragment.class;
    }
}
