/*
 * Shows the friend videos of one feed card as ViewPager pages: renderCardData turns each Moment of
 * the card's video list into a page CardItem, and the adapter binds those to reused page views.
 * When a page asks to play, it becomes playingPage and the card dispatches SquarePlay with that
 * page's video as its temporary video; player calls for containers and extras then go to that
 * page. Commands find a page's Moment by video id, change its counts in place and redraw the
 * pages.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.kg.v1.card.CardEvent;
import com.kg.v1.card.CardEventItem;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.friend.ScalePageTransformer;
import com.kg.v1.friend.recycle.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import video.perfection.com.commonbusiness.card.CardEventListener;

/**
 * Friends' videos in the feed: a row of pages, one per video. A tap on a page plays that video in
 * the page, through the list's square player: the card stands in for the page's video meanwhile.
 */
public class KgSquareFriendCardItemImpl extends AbsPlayerCardItemView {

    private ViewPager viewPager;
    private FriendPagerAdapter adapter;
    // set in initViews, which runs in the super constructor before field initializers
    private List<CardItem> pageItems;
    /**
     * Null until a page first asks to play; the delegating methods return null until then.
     */
    private KgSquareFriendVideoCardItemImpl playingPage;

    public KgSquareFriendCardItemImpl(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.kg_v1_square_friend_card_ly;
    }

    @Override
    protected void initViews() {
        pageItems = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.friend_view_pager);
        viewPager.setPageTransformer(false, new ScalePageTransformer());
        adapter = new FriendPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guide to swipe is shown on the first page until the user has swiped.
                View first = viewPager.findViewWithTag(0);
                if (first instanceof KgSquareFriendVideoCardItemImpl) {
                    ((KgSquareFriendVideoCardItemImpl) first).hideGuide();
                }
            }
        });
    }

    @Override
    protected void renderCardData(CardItem item) {
        // Pages are rebuilt on each bind; a null video list leaves the pager empty.
        pageItems.clear();
        if (item.getVideoList() != null) {
            for (Moment moment : item.getVideoList()) {
                CardItem page = new CardItem(CardType.KgSquareFriendItem, null);
                page.setVideo(moment);
                pageItems.add(page);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public ViewGroup getItemContainer(int index) {
        // The list's player asks this card for its container and gets the playing page's.
        return playingPage == null ? null : playingPage.getItemContainer(index);
    }

    @Override
    public Object invokeExtra(int type, Object... args) {
        return playingPage == null ? null : playingPage.invokeExtra(type, args);
    }

    /**
     * 3 pause, 4 resume: handed on to the playing page.
     */
    public Object handleCommand(int cmd, Object... args) {
        return invokeExtra(cmd, args);
    }

    /**
     * 1 stop play (the list's player stops itself), 2 a comment was added (videoId), 3 liked or
     * disliked (videoId, op), 4 a download was deleted (videoId).
     */
    @Override
    public Object invokeCommand(int cmd, Object... params) {
        // Command 1, anything below 2 and a call without a video id do nothing here.
        if (cmd < 2 || params == null || params.length == 0) {
            return null;
        }
        Moment moment = findMoment((String) params[0]);
        if (moment == null) {
            return null;
        }
        VideoInfo video = moment.getVideo();
        if (cmd == 2) {
            // Counts are strings; one that doesn't parse counts as 0, so "12" becomes "13" and an
            // empty count becomes "1".
            video.setCommentNum(String.valueOf(parse(video.getCommentNum()) + 1));
        } else if (cmd == 3 && params.length > 1) {
            int op = (Integer) params[1];
            // Other op values are ignored. Up counts never go below 0: "0" with op -1 stays "0".
            if (op == 1 || op == -1) {
                video.setUpNum(String.valueOf(Math.max(0, parse(video.getUpNum()) + op)));
                // Relation updown becomes 1 after a like and 0 after a dislike.
                moment.getRelation().setUpdown(op == 1 ? 1 : 0);
            }
        }
        // Any other command with a matching page, such as 4, only redraws the pages.
        adapter.notifyDataSetChanged();
        return null;
    }

    private static int parse(String count) {
        try {
            return Integer.parseInt(count);
        } catch (Exception e) {
            return 0;
        }
    }

    private Moment findMoment(String videoId) {
        for (CardItem page : pageItems) {
            // TextUtils.equals takes nulls; the first page with that id wins.
            if (TextUtils.equals(videoId, page.getVideo().getVideo().getVideoId())) {
                return page.getVideo();
            }
        }
        return null;
    }

    /**
     * A page asks to play: the list's player plays the page's video in the page.
     */
    private class PageEventListener implements CardEventListener<CardItem, CardEventItem> {
        @Override
        public void onCardEvent(CardItem page, CardEventItem event) {
            // Other page events are ignored.
            if (event.getEvent() == CardEvent.FriendPlayInFeed) {
                playingPage = (KgSquareFriendVideoCardItemImpl) event.getAttachedView();
                // The card's data carries the page's video while it plays, so the list's player,
                // which plays this card, gets that video.
                cardDataItem.setTmpVideo(page.getVideo());
                dispatchCardEvent(CardEvent.SquarePlay);
            }
        }
    }

    private class FriendPagerAdapter extends RecyclingPagerAdapter {
        private final PageEventListener listener = new PageEventListener();

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            KgSquareFriendVideoCardItemImpl page = (KgSquareFriendVideoCardItemImpl) convertView;
            if (page == null) {
                page = new KgSquareFriendVideoCardItemImpl(getContext());
                page.setCardEventListener(listener);
            }
            page.bindCardData(pageItems.get(position));
            // The tag is the page position, which onPageSelected uses to find page 0.
            page.setTag(position);
            // The swipe guide shows only on page 0, only with more than one page, and only while
            // the pager still sits on page 0; reused views hide it otherwise.
            if (position == 0 && pageItems.size() > 1 && viewPager.getCurrentItem() == 0) {
                page.showGuide();
            } else {
                page.hideGuide();
            }
            return page;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }
    }
}
