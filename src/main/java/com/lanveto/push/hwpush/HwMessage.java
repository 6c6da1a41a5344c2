/*
 * Holds one Huawei push message: the raw JSON payload set through setMessage, plus the fields
 * HwPushMsgParse fills from it (id, title, content, show type, time, video and content ids) and a
 * nowJump flag. getMsgBody and getMessage both return the raw payload, while getConetnt returns
 * the parsed "content" field.
 */
package com.lanveto.push.hwpush;

import com.lanveto.push.IMessage;

/**
 * 华为消息封装类
 */
public class HwMessage implements IMessage<String> {
    /**
     * The defaults "200" here and 400 for mShowType survive only when parsing does not run or the
     * JSON fails to parse; a parsed payload without "msgId" or "type" gives "" and 0 instead.
     */
    private String mId = "200";
    private String mContent;
    private String mTitle;
    private String mVid;
    private int mShowType = 400;
    private String mMsgId;
    private String contentId;
    private String mMsgContent;
    private boolean nowShow = false;

    private long mTime;

    @Override
    public int getMsgType() {
        return 1;
    }

    @Override
    public int getType() {
        // Same channel number that HwPushReceiver passes to onRegisterSucc along with the token.
        return 3;
    }

    //getter
    public String getConetnt() {
        return mContent;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getShowType() {
        return mShowType;
    }

    public long getTime() {
        return mTime;
    }

    public String getId() {
        return mId;
    }

    public String getMsgBody() {
        return mMsgContent;
    }

    public boolean nowJump() {
        return nowShow;
    }

    public String getVId() {
        return mVid;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getContentId() {
        return this.contentId;
    }

    //setter
    public void setContent(String content) {
        mContent = content;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setVId(String id) {
        mVid = id;
    }

    public void setNowJump(boolean show) {
        nowShow = show;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String getMessage() {
        return mMsgContent;
    }

    @Override
    public void setMessage(String content) {
        this.mMsgContent = content;
    }
}
