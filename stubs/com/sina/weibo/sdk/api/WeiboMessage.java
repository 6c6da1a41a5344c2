/*
 * Stand-in for the Weibo SDK's message (com.sina.weibo.sdk.api.WeiboMessage): one text object.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
