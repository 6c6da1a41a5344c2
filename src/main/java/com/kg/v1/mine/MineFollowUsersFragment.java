/*
 * Followed-users list that reuses RecommendMoreFragment's loading and display. Only the endpoint,
 * the card style (user cards of style 1) and the title differ. Follow changes reported on the
 * event bus refetch the list from the start.
 */
package com.kg.v1.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.UserList;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.eventbus.UpdateFollow;
import com.briledex.v1.net.ApiUrls;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the signed-in user follows, one card each; a card opens the user's page as followed.
 */
public class MineFollowUsersFragment extends RecommendMoreFragment {

    @Override
    public String getRequestUri() {
        return ApiUrls.followUserListUrl;
    }

    @Override
    protected List<CardItem> parse(String data) {
        UserList users = CardParser.parseUserList(data);
        if (users == null) {
            // An unparsable response gives null, and a list with no users gives an empty list, as
            // in HomeRecommendUserUI.
            return null;
        }
        List<CardItem> list = CardParser.toUserCards(users.getUsers(), 1);
        return list == null ? new ArrayList<CardItem>() : list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.kg_my_follows);
        return view;
    }

    /** A follow changed elsewhere: the list is fetched again. */
    @Subscribe
    public void onUpdateFollow(UpdateFollow event) {
        // Events whose source is 3 are skipped, as are events arriving while the fragment is
        // detached.
        if (event.source != 3 && isAdded()) {
            // resetToInit comes first so requestData loads the first page again instead of
            // appending.
            resetToInit();
            requestData();
        }
    }
}
