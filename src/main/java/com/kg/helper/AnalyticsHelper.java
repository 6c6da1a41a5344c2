/*
 * Static wrappers around MobclickAgent, so callers can record events, page views, session resume
 * and pause, and social shares through one class. The recording methods pass their arguments
 * through unchanged. The share methods first build a UMPlatformData tagged with the app key.
 */
package com.kg.helper;

import android.content.Context;

import com.kg.v1.support.ChannelUtil;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.log.Logger2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.Map;

public class AnalyticsHelper {

    public static void initAnalytics(Context context) {
        String channel = ChannelUtil.getChannel(context);
        // Debug logging follows Logger2's debug flag, and events are tagged with the install
        // channel.
        MobclickAgent.setDebugMode(Logger2.isDebug());
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", channel, MobclickAgent.EScenarioType.E_UM_NORMAL));
        // Automatic activity timing is off, so page durations come only from onPageStart and
        // onPageEnd calls.
        MobclickAgent.openActivityDurationTrack(false);
        // Uncaught exceptions are also reported through the library.
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void recordEvent(Context context, String key) {
        MobclickAgent.onEvent(context, key);
    }

    public static void recordEventWithParams(Context context, String id, Map<String, String> maps) {
        MobclickAgent.onEvent(context, id, maps);
    }

    public static void recordEventValue(Context context, String id, Map<String, String> maps, int value) {
        MobclickAgent.onEventValue(context, id, maps, value);
    }

    public static void recordSocialEvent(Context context, UMPlatformData... datas) {
        MobclickAgent.onSocialEvent(context, datas);
    }

    public static void shareToWeixin(Context context, boolean isCircle) {
        // isCircle true picks WEIXIN_CIRCLE and false picks WEIXIN_FRIENDS; each share carries
        // AppUtil's app key.
        recordSocialEvent(context, new UMPlatformData(isCircle ? UMPlatformData.UMedia.WEIXIN_CIRCLE : UMPlatformData.UMedia.WEIXIN_FRIENDS, AppUtil.getAppKey(context)));
    }

    public static void shareToSinaWeibo(Context context) {
        recordSocialEvent(context, new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, AppUtil.getAppKey(context)));
    }

    public static void shareToQQ(Context context, boolean isFriend) {
        // isFriend true picks TENCENT_QQ and false picks TENCENT_QZONE.
        recordSocialEvent(context, new UMPlatformData(isFriend ? UMPlatformData.UMedia.TENCENT_QQ : UMPlatformData.UMedia.TENCENT_QZONE, AppUtil.getAppKey(context)));
    }

    public static void onPageStart(String screenName) {
        MobclickAgent.onPageStart(screenName);
    }

    /**
     * Pairs with onPause for session timing.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onPageEnd(String screenName) {
        MobclickAgent.onPageEnd(screenName);
    }

}
