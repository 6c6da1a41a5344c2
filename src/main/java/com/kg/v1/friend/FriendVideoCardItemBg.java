package com.kg.v1.friend;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Background of a friend's video page: the video area that takes the taps.
 */
public class FriendVideoCardItemBg extends FriendVideoViewContainer {

    public FriendVideoCardItemBg(Context context) {
        super(context);
    }

    public FriendVideoCardItemBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
