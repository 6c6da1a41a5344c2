/*
 * Stand-in for the Weibo SDK's share request (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest).
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
