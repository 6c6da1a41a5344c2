package com.daldevik.module.primaryplayer;

import com.daldevik.simpleplayer.PlayDataCenter;
import com.kg.helper.AppHelper;

/**
 * 播放器界面各部分（顶栏、底栏、右侧列表、提示层）请求播放逻辑的接口
 */
public interface PlayerUICooperation {

    /**
     * 1 cancels the pending auto hide of the controller, any other value restarts it
     */
    void resetAutoHide(int timeout);

    void onSeekStart();

    void onSeekTo(int position);

    /**
     * 1 show the episode list, 2 share, 11 video cut
     */
    void handleAction(int action);

    void notifyUserInteraction(int type);

    PlayDataCenter getPlayData();

    void requestDownload(AppHelper.DoneCallback callback, int source);

    /**
     * Tip layer commands: 2 share, 3 cancel the next video, 4 stop the countdown, 5 has a next
     * video, 6 may start the countdown, 7 play the next video now, 9 request the next video again,
     * 10 completion shown, 12 download clicked, 13 download shown. 1 means yes.
     */
    int handleCommand(int command);
}
