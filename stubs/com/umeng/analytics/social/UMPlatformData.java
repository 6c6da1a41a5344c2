package com.umeng.analytics.social;

/**
 * Stand-in for Umeng's share record (Umeng is not served).
 */
public class UMPlatformData {

    public enum UMedia {
        WEIXIN_CIRCLE, WEIXIN_FRIENDS, SINA_WEIBO, TENCENT_QQ, TENCENT_QZONE
    }

    public UMPlatformData(UMedia media, String usid) {
    }
}
