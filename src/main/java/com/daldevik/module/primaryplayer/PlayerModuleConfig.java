package com.daldevik.module.primaryplayer;

import com.daldevik.simpleplayer.PlayDataCenter;

/**
 * 播放模块向外层请求数据与命令
 */
public interface PlayerModuleConfig {

    /**
     * 134 next, 135 previous, 136 complete, 137 allow auto play next; 1 means yes
     */
    int request(int commandId);

    void setNormalRenderMode(boolean normal);

    /**
     * 1 view created, 2 load start, 3 error
     */
    void notifyEvent(int status);

    PlayDataCenter getPlayDataCenter();
}
