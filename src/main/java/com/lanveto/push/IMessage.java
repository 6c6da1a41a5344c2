package com.lanveto.push;

/**
 * One push message of a channel: the channel's own message T and the fields its parser fills.
 */
public interface IMessage<T> {
    int getMsgType();

    /**
     * The channel: 1 Xiaomi, 3 Huawei.
     */
    int getType();

    T getMessage();

    void setMessage(T message);

    String getMsgBody();

    String getId();

    void setId(String id);

    String getMsgId();

    String getTitle();

    void setTitle(String title);

    String getConetnt();

    void setContent(String content);

    int getShowType();

    void setShowType(int showType);

    long getTime();

    void setTime(long time);

    String getVId();

    void setVId(String id);

    String getContentId();

    void setContentId(String contentId);

    boolean nowJump();

    void setNowJump(boolean show);
}
