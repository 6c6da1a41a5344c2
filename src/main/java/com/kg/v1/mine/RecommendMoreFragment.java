/*
 * Shows a paged list of recommended users as follow cards, lets the user follow or unfollow each
 * one, and keeps the cards in step with follow changes made elsewhere. The base fragment requests
 * the recommendation endpoint with a page size of 20, and parse turns the reply into user cards
 * whose hasMore flag serves as the followed state. FollowCardAdapter flips that state at once,
 * calls UserFollowApi, reverts the state on failure, and posts an UpdateFollow event tagged with
 * source 3 on success. onFollowEvent takes such events from the event bus, skips this screen's own
 * ones, and updates the matching card through updateFollowStateView.
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.UserDetails;
import com.mirovex.v1.model.UserList;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UpdateFollow;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.logic.DataRequest;
import com.kg.v1.search.SearchActivity;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.view.Tips;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendMoreFragment extends AbsCardFragmentDefaultPullToRefreshForMain implements
        View.OnClickListener, CommandListener {
    private ImageView mTitleMoreTx;
    private ImageView mTitleBackImg;
    private TextView mTitle;

    /**
     * Entry point read from the "from" argument in onCreate, and -1 when it is absent. A value of
     * 1 makes onCreateView create a DataRequest and sends follow statistics to the "FromMore"
     * reports; any other value sends them to the "FromPMore" ones.
     */
    private int mSource = -1;

    @Override
    public String getRequestUri() {
        return ApiUrls.RECOMMEND_USERS;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Every page request asks for a fixed size of 20.
        final Map<String, String> result = new HashMap<>();
        result.put("size", "20");
        return result;
    }

    @Override
    protected CardAdapter createCardAdapter() {
        return new CardAdapter(getActivity(), new FollowCardAdapter(getActivity()));
    }

    @Override
    public String getRequestCid() {
        return null;
    }

    @Override
    protected List<CardItem> parse(final String data) {
        final UserList results = CardParser.parseUserList(data);
        // An unparsable reply yields null, while a reply that parses but gives no cards yields an
        // empty list, so the caller sees two different outcomes.
        if (results == null) {
            return null;
        } else {
            final List<CardItem> list = new ArrayList<>();
            final List<CardItem> items = CardParser.toUserCards(results.getUsers(), 2);
            if (items != null) {
                // Every parsed card starts unpinned and with hasMore false, which onFollowUser and
                // updateFollowStateView read as not followed, so fresh recommendations show as
                // unfollowed.
                for (final CardItem item : items) {
                    item.setPinned(false);
                    item.setHasMore(false);
                }
                list.addAll(items);
            }
            return list;
        }
    }

    @Override
    protected boolean isPullModeBoth() {
        return false;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRetry() {
        return true;
    }

    @Override
    protected Tips.TipType getTipType() {
        return null;
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mSource = args.getInt("from", -1);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated and set up only once, and later calls return the cached mView; the
        // event bus registration below still runs on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.kg_recommend_user_ui, container, false);
            mTitleMoreTx = (ImageView) mView.findViewById(R.id.title_more_tx);
            mTitleBackImg = (ImageView) mView.findViewById(R.id.title_back_img);
            mView.findViewById(R.id.title_tips_txt).setVisibility(View.GONE);
            mTitle = (TextView) mView.findViewById(R.id.title);
            mTitle.setText(R.string.kg_recommend_for_your);

            // With source 1, a DataRequest bound to this fragment is created before the base setup
            // runs, and only if none exists yet.
            if (mSource == 1 && mDataRequest == null) {
                mDataRequest = new DataRequest(this);
            }
            super.onCreateView();
        }
        // Paired with the unregister in onDestroyView, so follow events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBackImg.setVisibility(View.VISIBLE);
        mTitleBackImg.setOnClickListener(this);
        // The search button is wired up only when AppHelper.shouldShowSearch allows it; otherwise
        // it keeps the state the layout gives it.
        if (AppHelper.shouldShowSearch()) {
            mTitleMoreTx.setVisibility(View.VISIBLE);
            mTitleMoreTx.setImageResource(R.drawable.poly_v2_home_search_selector);
            mTitleMoreTx.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing goes to both analytics helpers under the same page name, started here and
        // ended in onPause.
        AnalyticsHelper.onPageStart("subscriptMore");
        AnalyticsStub.onPageStart("subscriptMore");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("subscriptMore");
        AnalyticsStub.onPageEnd("subscriptMore");
    }


    @Override
    public void onClick(final View view) {
        // Back finishes the hosting activity, and the search button opens SearchActivity with a
        // "from" extra of "2".
        if (view.getId() == R.id.title_back_img) {
            getActivity().finish();
        } else if (view.getId() == R.id.title_more_tx) {
            final Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("from", "2");
            getActivity().startActivity(intent);
        }
    }

    @Subscribe
    public void onFollowEvent(final UpdateFollow event) {
        // Source 3 marks events posted by this screen itself
        if (event.source != 3) {
            // Nothing is updated before the adapter exists or while it holds no cards.
            if (mCardAdapter == null) {
                return;
            }
            List<CardItem> cardItems = ((CardAdapter) mCardAdapter).getItems();
            if (CollectionUtils.isEmpty(cardItems)) {
                return;
            }
            // A probe card that carries only the event's user id lets CollectionUtils.find match
            // existing cards by user id through the key extractor below.
            final UserDetails ud = new UserDetails();
            ud.setUserId(event.uid);
            final CardItem item = new CardItem(null, null);
            item.setUserDetails(ud);
            final CardItem old = CollectionUtils.find(cardItems, item, new CollectionUtils.KeyExtractor<CardItem, String>() {
                @Override
                public String getKey(CardItem input) {
                    return input.getUserDetails().getUserId();
                }
            });
            // old is null when the user is not in this list, and updateFollowStateView then does
            // nothing. A follow value of 1 counts as followed, and any other value as unfollowed.
            updateFollowStateView(old, event.follow == 1);
        }
    }

    /**
     * Mirrors a follow change on one card: hasMore stores the followed state and the follower
     * count moves by one. For example, a count of 41 becomes 42 on follow and returns to 41 on
     * unfollow. A null item is ignored, and the whole adapter is refreshed afterwards.
     */
    private void updateFollowStateView(final CardItem item, final boolean isFollowing) {
        if (item != null) {
            item.setPinned(false);
            item.setHasMore(isFollowing);
            UserDetails userDetails = item.getUserDetails();
            userDetails.setFollowerNum(isFollowing ? String.valueOf(Integer.parseInt(com.briledex.v1.global.NumberFormatUtil.format(userDetails.getFollowerNum()))+1 )
                   : String.valueOf(Integer.parseInt(com.briledex.v1.global.NumberFormatUtil.format(userDetails.getFollowerNum()))-1) );
            mCardAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Event handler passed to the CardAdapter in createCardAdapter; it handles follow taps on the
     * recommendation cards.
     */
    public class FollowCardAdapter extends CardEventHandler {

        public FollowCardAdapter(final Activity activity) {
            super(activity);
        }

        @Override
        protected void onFollowUser(final CardItem item) {
            super.onFollowUser(item);

            // hasMore decides the direction: false means the card is not yet followed, so the tap
            // follows, and true means the tap unfollows.
            if (!item.hasMore()) {
                User user = item.getUserDetails();
                if (user != null) {
                    ToastManager.getInstance().show(RecommendMoreFragment.this.getActivity(), RecommendMoreFragment.this.getResources().getString(R.string.kg_tips_follow_someone, user.getNickName()));
                }
                // The card changes before the request is sent, so the list reacts at once.
                // onFailure puts it back, but only while the fragment is still added, so resources
                // are never read from a detached fragment.
                updateFollowStateView(item, true);
                UserFollowApi.followUser(item.getUserDetails(), new UserFollowApi.FollowCallback<User>() {
                    @Override
                    public User getData() {
                        return getUser();
                    }

                    @Override
                    public void onFailure() {
                        if(RecommendMoreFragment.this.isAdded()) {
                            updateFollowStateView(item, false);
                            ToastManager.getInstance().show(RecommendMoreFragment.this.getActivity(), RecommendMoreFragment.this.getResources().getString(R.string.kg_tips_follow_error));
                        }
                    }

                    @Override
                    public void onSuccess(User data) {
                        // The success event is tagged source 3, so this screen's onFollowEvent
                        // skips it and the count is not moved twice, while other subscribers still
                        // receive it.
                        postUpdate(data);
                    }

                    public User getUser() {
                        return item.getUserDetails();
                    }

                    public void postUpdate(final User info) {
                        if (info != null) {
                            final UpdateFollow event = new UpdateFollow(1, info.getUserId());
                            event.source = 3;
                            EventBus.getDefault().post(event);
                        }
                    }
                }) ;
                // Statistics are reported as soon as the request is queued, whatever its outcome,
                // to the report that matches the entry source.
                if (mSource == 1) {
                    StatisticsManager.getInstance().reportFollowFromMore(user.getUserId());
                } else {
                    StatisticsManager.getInstance().reportFollowFromPMore(user.getUserId());
                }
            } else {
                User user = item.getUserDetails();
                if (user != null) {
                    ToastManager.getInstance().show(RecommendMoreFragment.this.getActivity(), RecommendMoreFragment.this.getResources().getString(R.string.kg_tips_unfollow));
                }
                // Unfollow mirrors the follow branch: the card is marked unfollowed first and
                // restored to followed if the request fails.
                updateFollowStateView(item, false);
                UserFollowApi.unfollowUser(item.getUserDetails(), new UserFollowApi.FollowCallback<User>() {
                    @Override
                    public User getData() {
                        return getUser();
                    }

                    @Override
                    public void onFailure() {
                        if(RecommendMoreFragment.this.isAdded()) {
                            updateFollowStateView(item, true);
                            ToastManager.getInstance().show(RecommendMoreFragment.this.getActivity(), RecommendMoreFragment.this.getResources().getString(R.string.kg_tips_unfollow_error));
                        }
                    }

                    @Override
                    public void onSuccess(User data) {
                        postUpdate(data);

                    }

                    public User getUser() {
                        return item.getUserDetails();
                    }

                    public void postUpdate(final User info) {
                        if (info != null) {
                            // Built with 2 here and with 1 in the follow branch, so subscribers
                            // can tell the two apart.
                            final UpdateFollow event = new UpdateFollow(2, info.getUserId());
                            event.source = 3;
                            EventBus.getDefault().post(event);
                        }
                    }
                });

                if (mSource == 1) {
                    StatisticsManager.getInstance().reportUnfollowFromMore(user.getUserId());
                } else {
                    StatisticsManager.getInstance().reportUnfollowFromPMore(user.getUserId());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration done on every onCreateView.
        EventBus.getDefault().unregister(this);
    }

}
