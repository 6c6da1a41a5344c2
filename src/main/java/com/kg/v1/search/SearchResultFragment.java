/*
 * Result list for one keyword, built on the pull-to-refresh card fragment base. It supplies the
 * request URI, the keyword parameter, the parser and the adapter, and the base does the loading,
 * paging and retries. setSearchContent sets the keyword and, once the view exists, resets and
 * reloads the list. FollowCardAdapter handles follow taps on user cards: it updates the card at
 * once, calls the follow API and reverts the card if the call fails.
 */
package com.kg.v1.search;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.UserDetails;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.mine.UserFollowApi;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.view.Tips;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NumberFormatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SearchResultFragment extends AbsCardFragmentDefaultPullToRefreshForMain {

    /**
     * Sent as "keyword" with every request. SearchActivity sets it through setSearchContent before
     * adding the fragment.
     */
    private String searchKey;

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", searchKey);
        return params;
    }

    @Override
    public String getRequestCid() {
        return null;
    }

    @Override
    protected List<CardItem> parse(String result) {
        Logger2.debug("SearchResultFragment", "result = " +  result);
        // Cards are parsed from the response, then passed to StatisticsDeliver.applyCardStatusList
        // with 6 before being returned.
        List<CardItem> cards = CardParser.parseSearchResults(result);
        StatisticsDeliver.applyCardStatusList(cards, 6);
        return cards;
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.SEARCH_RESULT_URL;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    protected boolean isCanRetry() {
        return true;
    }

    @Override
    protected boolean isPullModeBoth() {
        return false;
    }

    @Override
    protected Tips.TipType getTipType() {
        return Tips.TipType.NoDataTip_Search;
    }

    private void init() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug("SearchResultFragment", "onCreateView");
        // The view is inflated once and reused, so the base setup runs only for the first view.
        if(null == mView){
            mView = inflater.inflate(R.layout.ui_search_result, container, false);
            super.onCreateView();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected CardAdapter createCardAdapter() {
        return new CardAdapter(getActivity(), new FollowCardAdapter(getActivity()));
    }

    public void setSearchContent(String key){
        searchKey = key;
        // Before the fragment is added with a view, only the key is stored. After that, each call
        // clears the list and requests the new keyword.
        if(isAdded() && null != mView){
            super.resetToInit();
            super.requestData();
        }
    }

    public class FollowCardAdapter extends CardEventHandler {

        public FollowCardAdapter(Activity mActivity) {
            super(mActivity);
        }

        @Override
        protected void onFollowUser(final CardItem item) {
            super.onFollowUser(item);

            // hasMore holds the followed state, as updateFollowStateView shows: false means not
            // yet followed, so the tap follows.
            if (!item.hasMore()) {  //add follow
                User cardUser;
                cardUser = item.getUserDetails();
                if (null != cardUser) {
                    String nickName = cardUser.getNickName();
                    // Strips "<<<" and ">>>" from the nickname before it goes into the toast.
                    nickName = nickName.replace("<<<", "").replace(">>>", "");
                    ToastManager.getInstance().show(SearchResultFragment.this.getActivity(), SearchResultFragment.this.getResources().getString(R.string.kg_tips_follow_someone, nickName));
                }

                // The card shows the new state before the API answers; onFailure undoes it with
                // the opposite flag.
                updateFollowStateView(item, true);

                UserFollowApi.followUser(item.getUserDetails(), new UserFollowApi.FollowCallback<User>() {
                    @Override
                    public void onFailure() {
                        // A failure after the fragment is detached is ignored, since its activity
                        // and resources are used below.
                        if (!SearchResultFragment.this.isAdded()) {//fragment has been detached
                            return;
                        }

                        updateFollowStateView(item, false);
                        ToastManager.getInstance().show(SearchResultFragment.this.getActivity(), SearchResultFragment.this.getResources().getString(R.string.kg_tips_follow_error));
                    }

                    @Override
                    public void onSuccess(User cardUser) {
                        if(null != cardUser){
                            // A successful follow posts UpdateFollow with 1; the unfollow branch
                            // posts 2. Both set source to 3.
                            UpdateFollow eventFollow = new UpdateFollow(1, cardUser.getUserId());
                            eventFollow.source = 3;
                            EventBus.getDefault().post(eventFollow);
                        }
                    }

                    @Override
                    public User getData() {
                        return item.getUserDetails();
                    }
                });
            }
            else {//unfollow
                User cardUser;
                cardUser = item.getUserDetails();
                if (null != cardUser) {
                    ToastManager.getInstance().show(SearchResultFragment.this.getActivity(), SearchResultFragment.this.getResources().getString(R.string.kg_tips_unfollow));
                }

                // Unfollowing mirrors following: the card flips first and onFailure flips it back.
                updateFollowStateView(item, false);

                UserFollowApi.unfollowUser(item.getUserDetails(), new UserFollowApi.FollowCallback<User>() {
                    @Override
                    public void onFailure() {
                        if (!SearchResultFragment.this.isAdded()) {//fragment has been detached
                            return;
                        }

                        updateFollowStateView(item, true);
                        ToastManager.getInstance().show(SearchResultFragment.this.getActivity(), SearchResultFragment.this.getResources().getString(R.string.kg_tips_unfollow_error));
                    }

                    @Override
                    public void onSuccess(User cardUser) {
                        if((null != cardUser)){
                            UpdateFollow eventFollow = new UpdateFollow(2, cardUser.getUserId());
                            eventFollow.source = 3;
                            EventBus.getDefault().post(eventFollow);
                        }
                    }

                    @Override
                    public User getData() {
                        return item.getUserDetails();
                    }
                });
            }

        }
    }

    /**
     * Unpins the card, sets hasMore to the followed state and moves the follower count by one. The
     * count text is parsed through NumberFormatUtil, so "12" becomes "13" on follow and "11" on
     * unfollow. The whole adapter is then refreshed.
     */
    private void updateFollowStateView(CardItem item, boolean hasFollowed) {
        if (null != item) {
            item.setPinned(false);
            item.setHasMore(hasFollowed);
            UserDetails userDetails = item.getUserDetails();
            String fansNum = userDetails.getFollowerNum();
            userDetails.setFollowerNum(String
                    .valueOf(hasFollowed ? (Integer.parseInt(NumberFormatUtil.parseNumberText(fansNum)) + 1)
                            : (Integer.parseInt(NumberFormatUtil.parseNumberText(fansNum))) - 1));

            mCardAdapter.notifyDataSetChanged();
        }
    }
}
