/*
 * Follow feed: the base class requests SUBSCRIPTION_URL and parses square-play cards.
 * afterDealWithData then chooses what comes next. If the first result holds no videos, the
 * callback switches the tab to recommendations. A first page with videos triggers a second request
 * for the followed-user strip, which replaces any earlier strip. Event-bus subscribers either
 * refetch from the start through clickToPullDownRefresh, which calls resetToInit and then
 * requestData, or update favourite and up/down flags on cards in place and redraw.
 */
package com.kg.v1.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.toolbox.ParamsStringRequest;
import com.lanveto.player.R;
import com.mirovex.event.CollectionChangeEvent;
import com.mirovex.v1.model.UserDetails;
import com.mirovex.v1.model.UserList;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.EngineerModeEvent;
import com.kg.v1.eventbus.HomeUpdateEvent;
import com.kg.v1.eventbus.ReddotEvent;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.index.base.AbsSquarePlayForFollowFragmentV2;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The follow tab of a user who follows someone: the strip of the followed users, then their
 * videos. A first page without videos means the user follows nobody, and the tab turns to the
 * recommendations.
 */
public class MineFollowHomeUI extends AbsSquarePlayForFollowFragmentV2 {
    private MineCallback callback;

    public void setIOnSelectFollower(MineCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The follow feed reuses the notification page layout.
        View view = createListView(inflater, container, R.layout.kg_mine_notification_page);
        mListView.setOnScrollListener(this);
        return view;
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.SUBSCRIPTION_URL;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return new HashMap<String, String>();
    }

    @Override
    protected List<CardItem> parse(String result) {
        return CardParser.parseSquarePlayCards(result, -1, null);
    }

    @Override
    protected void afterDealWithData(List<CardItem> list) {
        // Read before the super call, so it describes the adapter as it was before this page's
        // cards.
        boolean firstPage = isRefreshData || mCardAdapter.isEmpty();
        super.afterDealWithData(list);
        // A null list, from an unparsable response, triggers neither branch.
        if (list != null && list.isEmpty() && mCardAdapter.isEmpty() && callback != null) {
            callback.showRecommendUI();
        } else if (firstPage && list != null && !list.isEmpty()) {
            requestFollowUsers();
        }
    }

    /**
     * The strip of the followed users goes first, once the videos are in; its tip shows when one
     * of them has new videos.
     */
    private void requestFollowUsers() {
        // No error listener is given, so a failed request leaves the feed without the strip.
        RequestManager.getInstance().getRequestQueue().add(new ParamsStringRequest(ApiUrls.followUserListUrl,
                new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UserList users = CardParser.parseUserList(response);
                List<CardItem> strip = users == null ? null : CardParser.toUserCards(users.getUsers(), 4);
                // The response can arrive after the fragment is detached or the list is emptied;
                // the strip is then dropped.
                if (strip != null && isAdded() && !mCardAdapter.isEmpty()) {
                    for (UserDetails user : users.getUsers()) {
                        // Ors the flags across all users, so with three users where only the
                        // second has new videos the first strip card's hasMore becomes true.
                        strip.get(0).setHasMore(strip.get(0).hasMore() || user.isNewUpdate());
                    }
                    // Removing the previous strip first keeps a refresh from showing two.
                    mCardAdapter.removeItemsByType(CardType.KgFollowUserList);
                    mCardAdapter.addItems(strip, true);
                }
            }
        }, null));
    }

    @Override
    public void cancelRecommendTimer() {
    }

    public boolean isConsumeKeyBackEvent() {
        return onBackPressed();
    }

    public boolean isDetailLoginBack() {
        return false;
    }

    public void checkUpdateTime() {
    }

    /** Loads the list when the tab is shown without one. */
    public void whenNeedToClickRefresh() {
        if (mCardAdapter != null && mCardAdapter.isEmpty()) {
            clickToPullDownRefresh();
        }
    }

    public void clickToPullDownRefresh() {
        resetToInit();
        requestData();
    }

    /**
     * Null arguments leave that flag alone; every card of the video is updated, followed by one
     * redraw.
     */
    private void updateRelation(String videoId, Boolean favorite, Integer updown) {
        if (mCardAdapter == null || TextUtils.isEmpty(videoId)) {
            return;
        }
        for (CardItem item : mCardAdapter.getItems()) {
            // Cards without a video, relation or inner video, such as the user strip, are skipped.
            if (item.getVideo() != null && item.getVideo().getRelation() != null && item.getVideo().getVideo() != null
                    && videoId.equals(item.getVideo().getVideo().getVideoId())) {
                if (favorite != null) {
                    item.getVideo().getRelation().setFavorite(favorite);
                }
                if (updown != null) {
                    item.getVideo().getRelation().setUpdown(updown);
                }
            }
        }
        mCardAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onUpdateFollowEvent(UpdateFollow event) {
        // Any follow change, follow or unfollow, refetches while the fragment is attached, even
        // when it is not visible.
        if (isAdded()) {
            clickToPullDownRefresh();
        }
    }

    @Subscribe
    public void onUpdateAction(HomeUpdateEvent event) {
        // Hidden tabs ignore this event; they load later through whenNeedToClickRefresh if still
        // empty.
        if (mIsVisibleToUser && event.getEventWhat() == HomeUpdateEvent.INDEX_DATA_UPDATE_ACTION) {
            clickToPullDownRefresh();
        }
    }

    @Subscribe
    public void onFavoriteEvent(CollectionChangeEvent event) {
        // An event may carry a single id, a batch or both; updateRelation ignores an empty id.
        updateRelation(event.getVideoId(), event.isFavorite(), null);
        if (event.getVideoIds() != null) {
            for (String videoId : event.getVideoIds()) {
                updateRelation(videoId, event.isFavorite(), null);
            }
        }
    }

    @Subscribe
    public void onVideoUpDownEvent(VideoUpDownEvent event) {
        updateRelation(event.getVideoId(), null, event.getOp());
        if (event.getVideoIds() != null) {
            for (String videoId : event.getVideoIds()) {
                updateRelation(videoId, null, event.getOp());
            }
        }
    }

    /** New videos of a followed user: the list is fetched again. */
    @Subscribe
    public void onRedDotEvent(ReddotEvent event) {
        if (mIsVisibleToUser) {
            clickToPullDownRefresh();
        }
    }

    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        if (mCardAdapter != null) {
            // Only a redraw; the cards are not fetched again.
            mCardAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onListNotified(EngineerModeEvent event) {
        if (event.getEventId() == EngineerModeEvent.INDEX_LIST_UPDATE_ACTION && mCardAdapter != null) {
            mCardAdapter.notifyDataSetChanged();
        }
    }
}
