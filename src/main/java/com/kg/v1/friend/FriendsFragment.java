/*
 * Friends tab list that loads moment cards from the moment list URL and plays one card's video in
 * place through a child OuterFriendSquarePlayFragment. autoPlay runs when scrolling stops and
 * shortly after data arrives, and it starts the first card whose video area is fully visible.
 * tellCards pushes pause, resume and the ticker switch to the cards on screen. EventBus events for
 * comments, follows, likes, logins and downloads keep the card data and views in step. After a
 * login the list reloads, and afterDealWithData replays onto the result any follows told during
 * that reload.
 */
package com.kg.v1.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.card.view.FriendVideoCardItemImpl;
import com.kg.v1.card.view.PositionedCardView;
import com.mirovex.v1.model.CommentBean;
import com.kg.v1.eventbus.CommentEvent;
import com.kg.v1.eventbus.PlayerEvent;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.kg.v1.eventbus.VideoUpDownEvent;
import com.kg.v1.index.base.AbsSquarePlayForFollowFragmentV2;
import com.briledex.v1.net.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import video.perfection.com.commonbusiness.card.CardEventListener;

/**
 * Friends tab: the newest videos of the people around, each card playing in place once the list
 * comes to rest, with follow, like, a comment ticker and a comment box on the card.
 */
public class FriendsFragment extends AbsSquarePlayForFollowFragmentV2 {

    /** Comment ticker switched off on every friend card. */
    public static boolean CLOSE_DANMU = false;

    /**
     * The tag lets a player fragment kept by the fragment manager be found again instead of adding
     * a second one.
     */
    private static final String FLOAT_PLAY_FRAGMENT = "float_play_fragment_friend_impl";

    private OuterFriendSquarePlayFragment mOuterFriendSquarePlayFragment;
    private CardEventListener mCardEventListener;
    private FriendCommentHelper mCommentHelper;
    /**
     * Card whose comment box was last opened; FriendCommentCallback adds the sent comment to this
     * card.
     */
    private CardItem mCommentCard;
    /**
     * Id of the last comment sent from this tab, so that its own CommentEvent is not counted a
     * second time in onCommentEvent.
     */
    private String mLastAddedCmtId;
    /** Follows told since a sign-in's reload went out, whose answer may be older than them; null when none is out. */
    private Map<String, Boolean> mFollowsSinceLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The player fragment, scroll listener and player setup run only when no view existed yet
        // (mView was null).
        boolean first = mView == null;
        View view = createListView(inflater, container, R.layout.kg_friends_fragment);
        if (first) {
            initFloatPlayFragment();
            mListView.setOnScrollListener(this);
            onCreateViewForPlayer();
        }
        return view;
    }

    private void initFloatPlayFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FLOAT_PLAY_FRAGMENT);
        // A fragment kept by the manager under the tag is reused, and the replace then attaches it
        // to the container.
        mOuterFriendSquarePlayFragment = fragment instanceof OuterFriendSquarePlayFragment ? (OuterFriendSquarePlayFragment) fragment : new OuterFriendSquarePlayFragment();
        fragmentManager.beginTransaction().replace(R.id.kg_float_play_fragment_friend_container, mOuterFriendSquarePlayFragment, FLOAT_PLAY_FRAGMENT).commit();
        setOuterSquarePlayCooperation(mOuterFriendSquarePlayFragment);
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.momentListUrl;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // This class adds no request parameters of its own.
        return new HashMap<>();
    }

    @Override
    protected List<CardItem> parse(String result) {
        return CardParser.parseFriendVideoCards(result);
    }

    /**
     * The comment box of a card is opened here; every other card event goes to the list's player.
     */
    @Override
    protected CardEventListener getCardEventListener() {
        if (mCardEventListener == null) {
            // The base listener is captured once and receives every event not handled here,
            // including SquarePlay from autoPlay.
            final CardEventListener squareListener = super.getCardEventListener();
            mCardEventListener = new CardEventListener<CardItem, CardEventItem>() {
                @Override
                public void onCardEvent(CardItem item, CardEventItem event) {
                    if (event.getEvent() == CardEvent.COMMENT_ADD) {
                        showCommentDialog(item);
                    } else if (event.getEvent() == CardEvent.CHANGE_VOLUME) {
                        // the comment ticker was switched on or off: the other cards show it too
                        tellCards(5);
                    } else {
                        squareListener.onCardEvent(item, event);
                    }
                }
            };
        }
        return mCardEventListener;
    }

    private void showCommentDialog(CardItem item) {
        mCommentCard = item;
        if (mCommentHelper == null) {
            // The helper is built on first use and kept. Its callback reads mCommentCard, so it
            // always targets the card opened most recently.
            mCommentHelper = new FriendCommentHelper(getActivity(), new FriendCommentCallback(), 3);
        }
        Moment moment = item.getVideo();
        // The recommend type is the reason's score when the moment has a reason, and empty
        // otherwise. The source is fixed at 24 for this tab.
        String recType = moment.getReason() == null ? "" : moment.getReason().getScore();
        mCommentHelper.setCommentParams(true, moment.getVideo().getVideoId(), moment.getVideo().getContentId(), recType, "24");
        mCommentHelper.showCommentDialog();
    }

    /**
     * A comment sent from the box goes onto its card's ticker and count, and the other pages hear of
     * it.
     */
    private class FriendCommentCallback extends CommentCallback {
        @Override
        public void onCommentAdded(CommentBean comment) {
            // Without a card there is nowhere to put the comment.
            if (mCommentCard == null) {
                return;
            }
            PositionedCardView view = findSpecialCardItemView(mCommentCard);
            // A card view on screen takes the comment through addComment. A card off screen only
            // has its comment count raised by one; for example "7" becomes "8", and a non-numeric
            // count becomes "1".
            if (view instanceof FriendVideoCardItemImpl) {
                ((FriendVideoCardItemImpl) view).addComment(comment);
            } else {
                VideoInfo video = mCommentCard.getVideo().getVideo();
                video.setCommentNum(String.valueOf(count(video.getCommentNum()) + 1));
            }
            // The id is stored before posting, so onCommentEvent on this same fragment skips the
            // comment instead of counting it again.
            mLastAddedCmtId = comment.getCommentId();
            EventBus.getDefault().post(new CommentEvent(true, comment.getCommentId(), mCommentCard.getVideo().getVideo().getVideoId()));
        }
    }

    /** Hands a card command to the friend cards on screen: 3 pause, 4 resume, 5 ticker switch. */
    private void tellCards(int code) {
        // Only the child views laid out now get the command, so cards off screen get nothing; with
        // no list view nothing is sent.
        for (int i = 0; baseListView != null && i < baseListView.getChildCount(); i++) {
            View child = baseListView.getChildAt(i);
            if (child instanceof FriendVideoCardItemImpl) {
                ((FriendVideoCardItemImpl) child).invokeExtra(code);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cards on screen pause when the fragment leaves the foreground, and onResume sends them
        // the resume code.
        tellCards(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        tellCards(4);
    }

    /**
     * Null, empty or non-numeric text counts as 0, so a bad server value never throws.
     */
    private static int count(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Linear search by video id over every adapter item. It returns the first match, or null when
     * nothing matches or there is no adapter.
     */
    private CardItem findCard(String videoId) {
        if (mCardAdapter != null && videoId != null) {
            for (CardItem item : mCardAdapter.getItems()) {
                if (item.getVideo() != null && item.getVideo().getVideo() != null && videoId.equals(item.getVideo().getVideo().getVideoId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The first card whose video area shows whole, once the list is at rest, starts to play.
     */
    private void autoPlay() {
        // Nothing starts while the tab is hidden, while a video already plays, or before the list
        // view exists.
        if (!isVisible() || mOuterFriendSquarePlayFragment.isInPlayStatus() || baseListView == null) {
            return;
        }
        for (int i = 0; i < baseListView.getChildCount(); i++) {
            View child = baseListView.getChildAt(i);
            // A card qualifies when its top is on screen and the bottom of its video area,
            // measured from the card's top, is within the list's height. For example, a card at
            // top 100 whose video area ends 600 into it fits an 800-high list (700 <= 800) but not
            // a 650-high one.
            if (child instanceof FriendVideoCardItemImpl && child.getTop() >= 0
                    && child.getTop() + child.findViewById(R.id.friend_video_area_layout).getBottom() <= baseListView.getHeight()) {
                FriendVideoCardItemImpl card = (FriendVideoCardItemImpl) child;
                CardEventItem event = new CardEventItem(CardEvent.SquarePlay);
                event.attachView(card);
                // This goes through the same listener as any card event, so the base listener
                // handles SquarePlay.
                getCardEventListener().onCardEvent(card.getCardDataItem(), event);
                // Only one card starts per call.
                return;
            }
        }
    }

    @Override
    protected void afterDealWithData(List<CardItem> list) {
        // This applies only to a refresh while a login reload is out. Each follow change told
        // meanwhile overrides the flag in the new data, and then the map is dropped so later loads
        // are left alone.
        if (mFollowsSinceLogin != null && isRefreshData) {
            for (int i = 0; list != null && i < list.size(); i++) {
                Moment moment = list.get(i).getVideo();
                Boolean follow = moment == null || moment.getUser() == null ? null : mFollowsSinceLogin.get(moment.getUser().getUserId());
                if (follow != null && moment.getRelation() != null) {
                    moment.getRelation().setFollow(follow);
                }
            }
            mFollowsSinceLogin = null;
        }
        super.afterDealWithData(list);
        // Auto-play is scheduled on a refresh, or when the adapter holds only this page, as on the
        // first load.
        if (isRefreshData || mCardAdapter.getCount() == (list == null ? 0 : list.size())) {
            // after the new cards are laid out
            mWorkerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoPlay();
                }
            }, 300);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // The check runs only when scrolling stops, so playback never starts mid-fling.
        if (scrollState == SCROLL_STATE_IDLE) {
            autoPlay();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the tab stops playback, and showing it again does not restart playback here.
        if (hidden) {
            safeStopPlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the player fragment handles it.
        return mOuterFriendSquarePlayFragment != null && mOuterFriendSquarePlayFragment.onBackPressed();
    }

    @Override
    public void clickToPullDownRefresh(boolean fromClick) {
        if (mListView != null) {
            // Playback stops and the list jumps to the top before the refresh starts, so no card
            // keeps playing while the list is replaced.
            safeStopPlay();
            baseListView.setSelection(0);
            mListView.startRefreshing();
        }
    }

    /** The friends tab has no recommend timer. */
    @Override
    public void cancelRecommendTimer() {
    }

    @Subscribe
    public void subscribePlayerEvent(PlayerEvent event) {
        if (event == PlayerEvent.EnterPlayActivity) {
            safeStopPlay();
        }
    }

    @Subscribe
    public void subscribeFollowEvent(UpdateFollow event) {
        // Events without a user id are ignored.
        if (mCardAdapter == null || event.uid == null) {
            return;
        }
        // While a login reload is out, the change is also recorded, so that the reload's older
        // data cannot undo it.
        if (mFollowsSinceLogin != null) {
            mFollowsSinceLogin.put(event.uid, event.follow == UpdateFollow.FOLLOW);
        }
        // Every card of that user is updated, because one user can have several videos in the
        // list.
        for (CardItem item : mCardAdapter.getItems()) {
            Moment moment = item.getVideo();
            if (moment != null && moment.getUser() != null && event.uid.equals(moment.getUser().getUserId()) && moment.getRelation() != null) {
                moment.getRelation().setFollow(event.follow == UpdateFollow.FOLLOW);
                findSpecialCardItemViewAndUpdate(item);
            }
        }
    }

    @Subscribe
    public void onVideoUpDownEvent(VideoUpDownEvent event) {
        // Likes made on these cards (source 4) are already shown by the card.
        CardItem item = event.source == 4 ? null : findCard(event.getVideoId());
        // Nothing changes for an unknown video or for a card without relation data.
        if (item == null || item.getVideo().getRelation() == null) {
            return;
        }
        VideoInfo video = item.getVideo().getVideo();
        // Only +1 and -1 change the card. The count is floored at 0, so "0" with -1 stays "0", and
        // the mark becomes 1 for a like and 0 otherwise.
        if (event.getOp() == 1 || event.getOp() == -1) {
            video.setUpNum(String.valueOf(Math.max(0, count(video.getUpNum()) + event.getOp())));
            item.getVideo().getRelation().setUpdown(event.getOp() == 1 ? 1 : 0);
            findSpecialCardItemViewAndUpdate(item);
        }
    }

    @Subscribe
    public void onUserLoginEvent(UserLoginEvent event) {
        // Follow and like marks belong to the user: the list is loaded again for the new one, keeping
        // the follows that cards replay meanwhile.
        mFollowsSinceLogin = new HashMap<>();
        clickToPullDownRefresh(false);
    }

    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        // Removals and this tab's own last comment are skipped, because FriendCommentCallback has
        // already counted the latter.
        if (!event.isAdd() || TextUtils.equals(event.getCmtId(), mLastAddedCmtId)) {
            return;
        }
        // A comment added elsewhere raises the matching card's count by one and redraws the card.
        CardItem item = findCard(event.getVideoId());
        if (item != null) {
            VideoInfo video = item.getVideo().getVideo();
            video.setCommentNum(String.valueOf(count(video.getCommentNum()) + 1));
            findSpecialCardItemViewAndUpdate(item);
        }
    }

    @Subscribe
    public void onDownLoadEvent(VideoDownLoadEvent event) {
        // The affected card is redrawn so its download state refreshes. When the event's id
        // matches no card, each deleted id is looked up instead.
        CardItem item = findCard(event.getVideoId());
        if (item != null) {
            findSpecialCardItemViewAndUpdate(item);
        } else if (event.getDeleteVideoIds() != null) {
            for (String videoId : event.getDeleteVideoIds()) {
                item = findCard(videoId);
                if (item != null) {
                    findSpecialCardItemViewAndUpdate(item);
                }
            }
        }
    }
}
