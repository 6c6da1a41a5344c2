/*
 * Single activity that hosts whichever Mine screen its type names. The static starters put the
 * type and an optional argument bundle into the intent. On first creation onCreate builds the
 * fragment for that type, gives it the bundle as arguments and adds it to
 * fragment_content_container; after recreation it finds the restored fragment instead. An unknown
 * type finishes the activity at once. The back key and the activity's own results are offered to
 * the hosted fragment.
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanveto.player.R;
import com.kg.v1.base.BaseActivity;
import com.kg.v1.friend.FriendCommentFragment;
import com.kg.v1.user.ui.AccountMgrFragment;
import com.kg.v1.user.ui.AccountSetNickNameFragment;
import com.kg.v1.user.ui.AccountSetSignatureFragment;
import com.briledex.v1.callback.CommandListener;

/**
 * Hosts one screen of the Mine tab, chosen by its type: 4 followed users, 5 settings, 6 feedback,
 * 7 recommended users, 8 account, 9 notifications, 11 engineer mode, 13 a friend's video's comments,
 * 14 signature, 15 nickname.
 * The extras bundle becomes the screen's arguments.
 */
public class MineBaseActivity extends BaseActivity {
    private static final String EXTRA_TYPE = "mine_type";
    private static final String EXTRA_ARGS = "mine_args";

    /**
     * The hosted screen, kept so onBackPressed and onActivityResult can reach it.
     */
    private Fragment fragment;

    public static void startWithType(Context context, int type) {
        startWithBundleAndType(context, null, type);
    }

    public static void startWithBundleAndType(Context context, Bundle bundle, int type) {
        Intent intent = createIntent(context, bundle, type);
        // A context that is not an Activity, such as an application or service context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment, int type, int requestCode) {
        // Started through the fragment, the result comes back to that fragment directly, not
        // through this activity's onActivityResult branch below.
        fragment.startActivityForResult(createIntent(fragment.getContext(), null, type), requestCode);
    }

    private static Intent createIntent(Context context, Bundle bundle, int type) {
        Intent intent = new Intent(context, MineBaseActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // The bundle may be null, in which case getBundleExtra in onCreate returns null and the
        // fragment keeps its own arguments.
        intent.putExtra(EXTRA_ARGS, bundle);
        return intent;
    }

    private static Fragment createFragment(int type) {
        switch (type) {
            case 4:
                return new MineFollowUsersFragment();
            case 5:
                return new SettingFragment();
            case 6:
                return new FeedbackFragmentN();
            case 7: {
                // If the intent also carries a bundle, onCreate replaces these arguments, "from"
                // included, with that bundle.
                Fragment fragment = new RecommendMoreFragment();
                Bundle args = new Bundle();
                args.putInt("from", 1);
                fragment.setArguments(args);
                return fragment;
            }
            case 8:
                return new AccountMgrFragment();
            case 9:
                return new NotificationFragment();
            case 11:
                return new EngineerModeFragment();
            case 13:
                return new FriendCommentFragment();
            case 14:
                return new AccountSetSignatureFragment();
            case 15:
                return new AccountSetNickNameFragment();
            default:
                // Any other type returns null, including the -1 used when the extra is missing,
                // and 10 and 12; onCreate then finishes.
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_simple_fragment_ly);
        // After recreation the fragment manager has already restored the screen, and adding a new
        // one would stack a second copy.
        if (savedInstanceState == null) {
            fragment = createFragment(getIntent().getIntExtra(EXTRA_TYPE, -1));
            if (fragment == null) {
                finish();
                return;
            }
            Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
            if (args != null) {
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content_container, fragment).commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content_container);
        }
    }

    @Override
    public void onBackPressed() {
        // The screen decides first; returning true consumes the key and the activity stays.
        if (fragment instanceof CommandListener && ((CommandListener) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of requests the activity itself started (a screen that asked through
     * getActivity()) go to the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity puts a fragment's index in the upper 16 bits of the request code, and
        // super has already routed those requests. So 5 (5 >> 16 = 0) is forwarded here, while
        // 0x10005 (>> 16 = 1) is not.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
