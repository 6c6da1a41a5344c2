package com.kg.v1.friend;

import com.kg.v1.eventbus.PlayerEvent;
import com.kg.v1.index.base.OuterSquarePlayFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * The player over the friends tab's list: plays a friend card's video in the card.
 */
public class OuterFriendSquarePlayFragment extends OuterSquarePlayFragment {

    public OuterFriendSquarePlayFragment() {
        currentTab = FOLLOW;
    }

    @Override
    @Subscribe
    public void subscribePlayerEvent(PlayerEvent playerEvent) {
        super.subscribePlayerEvent(playerEvent);
    }
}
