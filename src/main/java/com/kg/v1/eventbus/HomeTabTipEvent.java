/*
 * Enum of home-tab signals: recommend-page marks and refreshes, index refresh start and
 * completion, hot-spot refresh, and video play and stop.
 */
package com.kg.v1.eventbus;

public enum HomeTabTipEvent {

   /** 显示"为你推荐"红点事件 */
   SHOW_RECOMMEND_RED_POINT,
   /** 显示"为你推荐"角标事件 */
   RECOMMEND_PAGE,
   /** 刷新"为你推荐"页面事件 */
   RECOMMEND_REFRESH_PAGE,
   /** 刷新"订阅"等其它页面事件 */
   OTHER_PAGE,

   INDEX_REFRESH_START,

   INDEX_REFRESH_COMPLETE,

   /** 手动下拉刷新完成 */
   INDEX_REFRESH_COMPLETE_BY_HAND,

   HOT_SPOT_REFRESH_PAGE,

   /** 播放视频事件 */
   INDEX_VIDEO_PLAY,
   /** 停止视频播放 */
   INDEX_VIDEO_STOP_PLAY

}
