/*
 * Contract between a playback screen and its host: the screen reports item selection, play,
 * refresh and back actions through it, and reads loading state, the ad detail and the shared
 * PlayDataCenter from it.
 */
package com.daldevik.simpleplayer;

import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;
import com.kg.v1.player.model.VideoModel;

import java.util.List;

public interface PlayDataCallback {
    void onItemSelected(Moment moment);
    void onItemPlay(Moment moment, VideoModel video);
    void updateList(List<Moment> list);
    void setLoading(boolean loading);
    void onRefresh();
    void onBack();
    AdInfo getDetail();
    PlayDataCenter getDataCenter();
}
