/*
 * Only messageId, content and extra can be set, so getTopic, getAlias and getNotifyId give null,
 * null and 0.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push SDK's message (the SDK is not served): what the sender gives, handed on as it is.
 */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;
    private String topic;
    private String alias;
    private int notifyId;
    private Map<String, String> extra;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "messageId=" + messageId + ", content=" + content + ", topic=" + topic + ", alias=" + alias;
    }
}
