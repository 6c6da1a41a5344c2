/*
 * Play modes that PlayModeJudge assigns and PlayTaskFactory turns into tasks; the three deprecated
 * values produce no task there.
 */
package com.daldevik.player;

public enum PlayModeEnum {

    Simple,

    Online,

    Friends,

    AD,

    /**
     * 暂时没用
     */
    @Deprecated
    YouTube,

    /**
     * 暂时没用
     */
    @Deprecated
    PartnerWeb,

    /**
     * 暂时没用
     */
    @Deprecated
    Torrent,

}
