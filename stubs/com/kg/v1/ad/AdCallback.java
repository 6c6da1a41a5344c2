package com.kg.v1.ad;

import com.mirovex.v1.model.AdInfo;

/**
 * Stand-in for the in-play ad callback (the ad service is not rebuilt).
 */
public interface AdCallback {

    void onAdLoaded(AdInfo adInfo);
}
