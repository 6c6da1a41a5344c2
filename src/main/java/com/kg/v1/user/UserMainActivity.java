/*
 * Hosts the sign-in screens in one container and returns a login result to its caller. onCreate
 * picks the first screen from the intent, and setContentFragment swaps in each next screen,
 * stacking the previous one for back. Fragments register through setSelectedFragment so they can
 * take back presses first. loggedInAtStart records the session state on first creation and is
 * carried through saved state, so finish can compare it with UserSession and set RESULT_LOGIN only
 * after a real sign-in.
 */
package com.kg.v1.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanveto.player.R;
import com.kg.v1.base.BackHandledInterface;
import com.kg.v1.base.BaseActivity;
import com.kg.v1.base.BaseFragment;
import com.kg.v1.user.ui.PhoneLoginFragment;

/**
 * Hosts the sign-in screens, one at a time, each later one on the back stack. The first comes
 * from EXTRA_FRAGMENT (SMS login without it) with the arguments in EXTRA_ARGS. A user who signs
 * in here leaves with RESULT_LOGIN.
 */
public class UserMainActivity extends BaseActivity implements BackHandledInterface {
    public static final String EXTRA_FRAGMENT = "user_fragment";
    public static final String EXTRA_ARGS = "user_fragment_args";
    public static final int RESULT_LOGIN = 4;

    private BaseFragment selectedFragment;
    /**
     * Whether UserSession was signed in when this activity first opened; finish compares against
     * it.
     */
    private boolean loggedInAtStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_simple_fragment_ly);
        // Reading it back from saved state keeps the first value across recreation; re-reading
        // UserSession after a sign-in would lose the RESULT_LOGIN.
        loggedInAtStart = savedInstanceState != null
                ? savedInstanceState.getBoolean("user_logged_in_at_start")
                : UserSession.getInstance().isLoggedIn();
        // On recreation the FragmentManager restores its own fragments, so adding the first one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Class<? extends Fragment> first = (Class<? extends Fragment>) intent.getSerializableExtra(EXTRA_FRAGMENT);
            setContentFragment(first != null ? first : getFirstFragment(), "user_first_fragment", intent.getBundleExtra(EXTRA_ARGS));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("user_logged_in_at_start", loggedInAtStart);
    }

    /**
     * Subclasses can override this to change the default first screen used when the intent names
     * none.
     */
    protected Class<? extends Fragment> getFirstFragment() {
        return PhoneLoginFragment.class;
    }

    /**
     * Shows the screen in place of the current one; back returns to the current one.
     */
    public void setContentFragment(Class<? extends Fragment> fragmentClass, String tag, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content_container, fragment, tag);
        // Checked before the transaction commits, so it still sees the current screen: the first
        // screen is not stacked, and back from it finishes the activity.
        if (fragmentManager.findFragmentById(R.id.fragment_content_container) != null) {
            transaction.addToBackStack(tag);
        }
        // Unlike commit, this does not throw if state has already been saved; the change may then
        // be lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance; returning true means it used the press
        // itself.
        if (selectedFragment != null && selectedFragment.onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Only a change from signed out to signed in sets the result; a user who was already
        // signed in leaves without one.
        if (!loggedInAtStart && UserSession.getInstance().isLoggedIn()) {
            setResult(RESULT_LOGIN);
        }
        super.finish();
    }
}
