package com.kg.v1.share;

/**
 * Channels of the share row, in the order ShareDialog adds them.
 */
public enum ShareType {
    WEIXIN_PYQ, WEIXIN_FRIEND, QQ_FRIEND, QQ_KJ, SINA, MORE
}
