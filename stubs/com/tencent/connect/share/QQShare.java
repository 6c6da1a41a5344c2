/*
 * Stand-in for the QQ SDK's share keys (com.tencent.connect.share.QQShare): the Bundle keys of a
 * share request to QQ or QQ space. Only the members the app calls.
 */
package com.tencent.connect.share;

public class QQShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
