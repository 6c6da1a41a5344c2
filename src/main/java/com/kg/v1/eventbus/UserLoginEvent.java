package com.kg.v1.eventbus;

/**
 * 用户登录登出消息
 */
public enum UserLoginEvent {
    /**
     * Handlers tell login from logout by comparing the posted value with these constants.
     */
    USER_LOGIN,//登录
    USER_LOGOUT,//登出
}
