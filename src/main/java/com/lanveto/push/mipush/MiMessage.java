/*
 * Wraps one Xiaomi push message: setMessage stores the SDK message and copies its message id,
 * getMsgBody exposes its content string, and MiPushMsgParse fills the remaining fields from that
 * JSON. nowJump marks messages created from a notification click.
 */
package com.lanveto.push.mipush;

import com.lanveto.push.IMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiMessage implements IMessage<MiPushMessage> {

    /**
     * "200" stays the id only until parsing succeeds; a parsed payload without "msgId" sets "".
     */
    private String mId = "200";
    private String mMsgId;
    private String contentId;
    private String mTitle;
    private int mShowType;
    private String mExtra;
    private String mContent;
    private String mVid;
    private long mTime;
    private MiPushMessage mMessage;
    private boolean nowShow = false;

    @Override
    public int getMsgType() {
        return 1;
    }

    //getter
    public String getTitle() {
        return mTitle;
    }

    public int getShowType() {
        return mShowType;
    }

    public String getConetnt() {
        return mContent;
    }

    public long getTime() {
        return mTime;
    }

    public String getContentId() {
        return contentId;
    }

    public String getId() {
        return mId;
    }

    public String getVId() {
        return mVid;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public boolean nowJump() {
        return nowShow;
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

    public void setContentId(String contentId) {
        this.contentId = contentId;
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

    @Override
    public MiPushMessage getMessage() {
        return mMessage;
    }

    public void setMessage(MiPushMessage message) {
        // message must be non-null because its id is read at once; getMsgId then returns the SDK
        // message id, not the "msgId" parsed from the body into mId.
        mMessage = message;
        mMsgId = message.getMessageId();
    }

    public String getMsgBody() {
        // Null until setMessage is called, which makes MiPushMsgParse return null.
        return mMessage == null ? null : mMessage.getContent();
    }

    public int getType() {
        return 1;
    }
}
