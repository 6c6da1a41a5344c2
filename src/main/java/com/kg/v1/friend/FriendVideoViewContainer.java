package com.kg.v1.friend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Square area of a friend's video page, sized by its card to the screen's short side.
 */
public class FriendVideoViewContainer extends FrameLayout {

    public FriendVideoViewContainer(Context context) {
        super(context);
    }

    public FriendVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
