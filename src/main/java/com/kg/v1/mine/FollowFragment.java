/*
 * Hosts one of two child fragments in R.id.container: MineFollowHomeUI for followed content or
 * HomeRecommendUserUI for recommended users. mShowFollow is never changed here, so onViewCreated
 * shows the follow UI. This class is registered as the callback on both children: showRecommendUI
 * swaps to recommendations, and onFollowedUses follows the chosen users through UserFollowApi,
 * posts an UpdateFollow event and swaps back to the follow UI. Each swap removes the other child
 * and nulls its field. Back handling, refresh, play stopping and data loading are passed to the
 * follow UI only while it is attached.
 */
package com.kg.v1.mine;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.model.User;
import com.kg.v1.base.AbsMainTabFragment;
import com.kg.v1.card.CardItem;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.toast.ToastManager;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FollowFragment extends AbsMainTabFragment implements MineCallback, CommandListener {

    private View mRootView;
    private MineFollowHomeUI mHaveFollowUI;
    /** 推荐用户 */
    private HomeRecommendUserUI mNoFollowUI;
    private FragmentManager mFragmentManager;
    private boolean mShowFollow = true;
    private boolean haveFollow() {
        return mShowFollow;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragments are managed by this fragment's own child manager, so they follow its
        // lifecycle.
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and the same view is returned when the view is created
        // again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.kg_main_follow_ui, container, false);
        }
        return mRootView;
    }

    @Override
    protected void handleMessageImpl(Message msg) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (haveFollow()) {
            showFollowUi(null);
        } else {
            showNoFollowUi();
        }
    }

    private void showNoFollowUi() {
        // The first time, the recommendation UI is added without a tag; after that the same
        // instance is reused under the "HomeRecommendUserUI" tag.
        if (mNoFollowUI == null) {
            mNoFollowUI = new HomeRecommendUserUI();
            mNoFollowUI.setIOnSelectFollower(this);
            final FragmentTransaction fr = mFragmentManager.beginTransaction();
            fr.replace(R.id.container, mNoFollowUI);
            // The follow UI is removed and its field nulled, so showFollowUi later finds it by tag
            // or builds a new one.
            if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
                fr.remove(mHaveFollowUI);
                mHaveFollowUI = null;
            }
            // commitAllowingStateLoss lets the swap run even after state is saved, at the cost
            // that it may not survive a restore.
            fr.commitAllowingStateLoss();
        } else {
            final FragmentTransaction fr = mFragmentManager.beginTransaction();
            fr.replace(R.id.container, mNoFollowUI, "HomeRecommendUserUI");
            if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
                fr.remove(mHaveFollowUI);
                mHaveFollowUI = null;
            }
            fr.commitAllowingStateLoss();
        }
    }

    /**
     * @param followUsers  关注了这些人
     */
    @Override
    public void onFollowedUses(final List<CardItem> followUsers) {
        // A null or empty selection makes no network call and goes straight to the follow UI.
        if (CollectionUtils.isEmpty(followUsers)) {
            showFollowUi(null);
            return;
        }
        final List<User> realFollowedUsers = new ArrayList<>();
        for (int i = 0; i < followUsers.size(); i++) {
            // Each card's user details are collected so the same list feeds both the statistics
            // report and the follow request.
            realFollowedUsers.add(followUsers.get(i).getUserDetails());
        }
        StatisticsManager.getInstance().reportFollowFromRecommend(realFollowedUsers);
        UserFollowApi.followUsers(realFollowedUsers, new UserFollowApi.FollowCallback<List<User>>() {
            @Override
            public List<User> getData() {
                return realFollowedUsers;
            }

            @Override
            public void onSuccess(List<User> users) {
                List<String> userIds = new ArrayList<>();
                for (User user : users) {
                    userIds.add(user.getUserId());
                }
                // The UpdateFollow event is posted with type 1 and source 2 before the isAdded
                // check, so listeners hear of the follow even if this fragment is detached; only
                // the toast and the swap need it attached.
                final UpdateFollow uf = new UpdateFollow(1, userIds);
                uf.source = 2;
                EventBus.getDefault().post(uf);
                if (isAdded()) {
                    // Following exactly one user shows a toast with that user's nick name; any
                    // other count shows the generic success text.
                    if (users != null && users.size() == 1) {
                        ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.kg_tips_follow_someone,users.get(0).getNickName()));
                    } else {
                        ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.kg_tips_follow_succ));
                    }
                    showFollowUi(followUsers);
                }

            }

            @Override
            public void onFailure() {
                // A failure only shows a toast, and only while attached; the recommendation UI
                // stays on screen.
                if (isAdded()) {
                    ToastManager.getInstance().show(getActivity(), getResources().getString(R.string.kg_tips_follow_error));
                }
            }
        });
    }

    @Override
    public void showRecommendUI() {
        showNoFollowUi();
    }

    public void showFollowUi(List<CardItem> items) {
        // An existing MineFollowHomeUI is looked up by tag first, so a fragment restored by the
        // manager is reused instead of being duplicated.
        Fragment myFollowUI = mFragmentManager.findFragmentByTag("MineFollowHomeUI");
        if (myFollowUI != null && myFollowUI instanceof MineFollowHomeUI) {
            mHaveFollowUI = (MineFollowHomeUI) myFollowUI;
        } else {
            mHaveFollowUI = new MineFollowHomeUI();
        }
        mHaveFollowUI.setIOnSelectFollower(this);
        final FragmentTransaction fr = mFragmentManager.beginTransaction();
        fr.replace(R.id.container, mHaveFollowUI, "MineFollowHomeUI");
        // The recommendation UI is dropped and nulled, so showNoFollowUi will create a fresh one
        // next time.
        if (mNoFollowUI != null && mNoFollowUI.isAdded()) {
            fr.remove(mNoFollowUI);
            mNoFollowUI = null;
        }
        fr.commitAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the follow UI is attached and itself consumes it; otherwise
        // false lets the host handle it.
        return isConsumeKeyBackEvent();
    }

    public boolean isConsumeKeyBackEvent() {
        if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
            return mHaveFollowUI.isConsumeKeyBackEvent();
        }
        return false;
    }

    public boolean isDetailLoginBackCanPullToRefresh() {
        if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
            return mHaveFollowUI.isDetailLoginBack();
        }
        return false;
    }

    public void stopMainFragmentPlay() {
        if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
            mHaveFollowUI.safeStopPlay();
        }
    }

    /**
     * While the follow UI is attached, it first checks its update time and then decides whether to
     * refresh; with no follow UI nothing happens.
     */
    public void loadData() {
        if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
            mHaveFollowUI.checkUpdateTime();
            mHaveFollowUI.whenNeedToClickRefresh();
        }
    }

    /**
     * Returns true only when the refresh was passed on, so callers can tell when nothing was done.
     */
    public boolean clickToPullDownRefresh() {
        if (mHaveFollowUI != null && mHaveFollowUI.isAdded()) {
            mHaveFollowUI.clickToPullDownRefresh();
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (Logger2.isLogEnabled()) {
            Logger2.debug("FollowFragment", "clientShow", " FollowFragment onHiddenChanged "
                    + " isForeground = ");
        }
        // Forwarded whenever the follow UI reference exists, even if it is not currently added.
        if (mHaveFollowUI != null) {
            mHaveFollowUI.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both children get onResume passed on directly whenever their references are set.
        if (mHaveFollowUI != null) {
            mHaveFollowUI.onResume();
        }
        if (mNoFollowUI != null) {
            mNoFollowUI.onResume();
        }
    }

}
