package com.lanmeza.video.ad;

import android.content.Context;

/**
 * Stand-in for the ad SDK's card provider (the ad SDK is not served): makes the view of an ad card.
 */
public interface CardAdProvider<V, T> {

    V createAdCardView(Context context, T type);
}
