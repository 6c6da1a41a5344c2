/*
 * Hosts the four main tabs as fragments in one container, each found by its tag, and switches
 * between them by hiding one and showing, or first adding, another. The static tabIndex holds the
 * open tab; selectTab moves it and markTabShown marks the tab bar, and tab clicks, new intents
 * with an "updateFragment" extra and a restore all pass through selectTab. EventBus events light
 * dots on tabs; showDot never lights the open tab's dot, and opening a tab clears it.
 */
package com.kg.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.briledex.v1.callback.CommandListener;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsMainTabFragment;
import com.kg.v1.base.BaseActivity;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.DislikeEvent;
import com.kg.v1.eventbus.HomeTabTipEvent;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.VideoCacheEvent;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.friend.FriendsFragment;
import com.kg.v1.hot.HotSpotFragment;
import com.kg.v1.index.IndexPagerNew;
import com.kg.v1.mine.MineHomeFragment;
import com.kg.v1.statistics.StatisticsManager;
import com.lanveto.player.R;
import com.mirovex.event.CollectionChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页面：底部四个 tab（首页、热点、好友、我的），每个 tab 一个 fragment，同一时间只显示一个。
 * A dot on a tab tells of something new there (recommendations on home; a new follow on friends; a new
 * favourite, cached video, up or comment on mine) until the tab is opened. Tapping the current tab
 * refreshes it; back goes to the current tab first.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String[] TAB_TAGS = {"index", "hot", "friends", "mine"};
    private static final int[] TAB_IDS = {R.id.main_tab_index, R.id.main_tab_hot, R.id.main_tab_friends, R.id.main_tab_mine};
    private static final int TAB_INDEX = 0;
    private static final int TAB_FRIENDS = 2;
    private static final int TAB_MINE = 3;

    /**
     * Static, so it outlives the activity: a recreated activity reads it back to reselect the tab,
     * and currentTabTag reads it from anywhere.
     */
    public static int tabIndex;

    /**
     * Tab bar views, indexed like TAB_TAGS and TAB_IDS.
     */
    private final View[] tabViews = new View[TAB_TAGS.length];
    private View coverView;

    public static String currentTabTag() {
        return TAB_TAGS[tabIndex];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_main_activity);
        coverView = findViewById(R.id.main_cover_view);
        // Each tab view's clicks come to onClick, which finds the tab by view id.
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(this);
        }
        // Registered here and unregistered in onDestroy, so the Subscribe methods below get events
        // only while the activity lives.
        EventBus.getDefault().register(this);
        AppHelper.startDownloadService(this);
        // After a restore the fragment manager has put the tabs back; only the selection is redone.
        selectTab(getIntent().getIntExtra("updateFragment", savedInstanceState == null ? 0 : tabIndex));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra the current tab is kept, and selectTab only re-marks it if its view is
        // not selected.
        selectTab(intent.getIntExtra("updateFragment", tabIndex));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Paired with the call in onCreate, this time with no context.
        AppHelper.startDownloadService(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                // The click is reported first; then the open tab is refreshed, or another tab is
                // switched to.
                StatisticsManager.getInstance().reportMainTabClick(TAB_TAGS[i]);
                if (i == tabIndex) {
                    refreshTab(getTab(i));
                } else {
                    selectTab(i);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getTab(tabIndex);
        if (current instanceof CommandListener && ((CommandListener) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    private Fragment getTab(int index) {
        // Null until selectTab has first added that tab.
        return getSupportFragmentManager().findFragmentByTag(TAB_TAGS[index]);
    }

    /**
     * Index 3 and any other value give the mine tab.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new IndexPagerNew();
            case 1:
                return new HotSpotFragment();
            case 2:
                return new FriendsFragment();
            default:
                return new MineHomeFragment();
        }
    }

    private void selectTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // previous can be null: on first launch tabIndex is 0 and no fragment has been added yet.
        Fragment previous = getTab(tabIndex);
        Fragment next = getTab(index);
        // The same fragment is already shown, as after a restore, where the fragment manager has
        // put the tab back but the new tab views may not be selected; then only the marking is
        // redone. On first launch both are null, so it goes on to add the tab.
        if (previous == next && next != null) {
            if (!tabViews[index].isSelected()) {
                markTabShown(next, index);
            }
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tab being left stops its playback before it is hidden.
        if (previous instanceof IndexPagerNew) {
            ((IndexPagerNew) previous).stopMainFragmentPlay();
        } else if (previous instanceof HotSpotFragment) {
            ((HotSpotFragment) previous).stopMainFragmentPlay();
        }
        // The stay time is stopped before it is delivered and reset only after delivery.
        if (previous instanceof AbsMainTabFragment) {
            AbsMainTabFragment previousTab = (AbsMainTabFragment) previous;
            previousTab.stopRecordingTabStayTime();
            previousTab.deliverTabStayTime();
            previousTab.resetRecordingTabStayTime();
        }
        if (previous != null) {
            transaction.hide(previous);
        }
        // A tab opened for the first time is created and added under its tag, which is how getTab
        // finds it later.
        if (next == null) {
            next = createTab(index);
            transaction.add(R.id.main_fragment_container, next, TAB_TAGS[index]);
        } else {
            transaction.show(next);
        }
        transaction.commit();
        // Set before markTabShown, so that later showDot calls treat this tab as open and leave
        // its dot off.
        tabIndex = index;
        markTabShown(next, index);
    }

    /** Starts the shown tab's stay-time recording and marks its view selected, without a dot. */
    private void markTabShown(Fragment tab, int index) {
        // Recording starts both on a switch and on the same-tab path in selectTab.
        if (tab instanceof AbsMainTabFragment) {
            ((AbsMainTabFragment) tab).startRecordingTabStayTime();
        }
        // Only the shown tab's view is selected; the rest are cleared.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        showDot(index, false);
    }

    private void refreshTab(Fragment tab) {
        if (tab instanceof IndexPagerNew) {
            ((IndexPagerNew) tab).clickToPullDownRefresh(true, false);
        } else if (tab instanceof HotSpotFragment) {
            ((HotSpotFragment) tab).clickToPullDownRefresh(true, false, true, false);
        } else if (tab instanceof FriendsFragment) {
            ((FriendsFragment) tab).clickToPullDownRefresh(true);
        }
    }

    /**
     * Each tab view holds its label and, second, its dot; the open tab shows no dot.
     */
    private void showDot(int index, boolean show) {
        ((ViewGroup) tabViews[index]).getChildAt(1).setVisibility(show && index != tabIndex ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onRecommendTip(HomeTabTipEvent event) {
        // Recommendations are ready: home gets a dot unless it is open; a refresh of the page
        // clears it.
        if (event == HomeTabTipEvent.SHOW_RECOMMEND_RED_POINT) {
            // posted from a timer thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDot(TAB_INDEX, true);
                }
            });
        } else if (event == HomeTabTipEvent.RECOMMEND_REFRESH_PAGE) {
            showDot(TAB_INDEX, false);
        }
    }

    /**
     * The dislike pop-up dims the tab bar too while it is open.
     */
    @Subscribe
    public void DislikeEvent(DislikeEvent event) {
        coverView.setVisibility(event.isShowCoverView() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onFavoriteEvent(CollectionChangeEvent event) {
        // Only adding a favourite lights the mine dot; removing one leaves the dot as it is.
        if (event.isFavorite()) {
            showDot(TAB_MINE, true);
        }
    }

    @Subscribe
    public void onVideoUpDownEvent(VideoUpDownEvent event) {
        // A positive op lights the dot; zero or negative ops leave it.
        if (event.getOp() > 0) {
            showDot(TAB_MINE, true);
        }
    }

    @Subscribe
    public void onCacheVideo(VideoCacheEvent event) {
        // Any cache event lights the mine dot.
        showDot(TAB_MINE, true);
    }

    @Subscribe
    public void onUpdateFollow(UpdateFollow event) {
        // Only follows light the friends dot; an unfollow leaves it as it is.
        if (event.follow == UpdateFollow.FOLLOW) {
            showDot(TAB_FRIENDS, true);
        }
    }

    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        // A comment added, or one carried in the event, lights the mine dot.
        if (event.isAdd() || event.getNewCommentBean() != null) {
            showDot(TAB_MINE, true);
        }
    }
}
