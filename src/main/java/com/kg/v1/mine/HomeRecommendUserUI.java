/*
 * Loads one page of up to 20 recommended users from RECOMMEND_USERS, shown as user cards of style
 * 3, with no load-more. The adapter's SelectHandler keeps selectedItems in step with the user's
 * picks. The follow button passes a copy of those picks to the MineCallback. A follow reported on
 * the event bus from another source also hands control to the callback, with null in place of a
 * list.
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.model.UserList;
import com.kg.v1.base.AbsCardFragmentDefaultPullToRefreshForMain;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UpdateFollow;
import com.briledex.v1.net.ApiUrls;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The follow tab of a user who follows nobody: recommended users to pick, and a button that
 * follows the picked ones through the MineCallback.
 */
public class HomeRecommendUserUI extends AbsCardFragmentDefaultPullToRefreshForMain implements View.OnClickListener {
    private MineCallback callback;
    /**
     * Cards in the order they were picked, each at most once; this is filled only through
     * SelectHandler.
     */
    private final List<CardItem> selectedItems = new ArrayList<CardItem>();

    public void setIOnSelectFollower(MineCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createListView(inflater, container, R.layout.kg_home_recommend_user_ui);
        view.findViewById(R.id.follow_selected_tx).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.follow_selected_tx && callback != null && !selectedItems.isEmpty()) {
            // Nothing is sent when no user is picked; the copy keeps later picks from changing the
            // list the callback receives.
            callback.onFollowedUses(new ArrayList<CardItem>(selectedItems));
        }
    }

    /** Someone was followed elsewhere: the tab shows the followed users' videos. */
    @Subscribe
    public void onFollowEvent(UpdateFollow event) {
        // Unfollows are ignored, and so are follows whose source is SOURCE_HOME_RECOMMED.
        if (event.follow == UpdateFollow.FOLLOW && event.source != UpdateFollow.SOURCE_HOME_RECOMMED && callback != null) {
            callback.onFollowedUses(null);
        }
    }

    @Override
    protected CardAdapter createCardAdapter() {
        // Installing SelectHandler here is what routes card select and unselect events into
        // selectedItems.
        return new CardAdapter(getActivity(), new SelectHandler(getActivity()));
    }

    private class SelectHandler extends CardEventHandler {
        SelectHandler(Activity activity) {
            super(activity);
        }

        @Override
        protected void onSelectItem(CardItem item) {
            // The contains check means selecting the same card twice still leaves one entry.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        @Override
        protected void onUnselectItem(CardItem item) {
            selectedItems.remove(item);
        }
    }

    @Override
    public String getRequestUri() {
        return ApiUrls.RECOMMEND_USERS;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("size", "20");
        return params;
    }

    @Override
    protected List<CardItem> parse(String result) {
        UserList users = CardParser.parseUserList(result);
        if (users == null) {
            // A response that cannot be parsed yields null, while a user list with no cards yields
            // an empty list, so the base class can tell the two apart.
            return null;
        }
        List<CardItem> items = CardParser.toUserCards(users.getUsers(), 3);
        return items == null ? new ArrayList<CardItem>() : items;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    @Override
    protected boolean isPullModeBoth() {
        return false;
    }
}
