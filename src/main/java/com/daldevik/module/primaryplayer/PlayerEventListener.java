/*
 * Callbacks the player facade uses to tell its owner about playback progress, errors, video
 * switches, coded simple events and ad-display requests.
 */
package com.daldevik.module.primaryplayer;

import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;

public interface PlayerEventListener {

    void onPrepare();

    void onError();

    void onComplete();

    void onRePlay();

    void onPlayOtherVideo(Moment moment);

    int simpleEvent(int eventCode);

    void requestShowPlayAd(AdInfo adInfo);
}
