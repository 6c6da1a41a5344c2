/*
 * Fills a Xiaomi message's fields from the JSON content of its SDK message and returns the same
 * object. Null input or a missing body gives null, and malformed JSON is logged and leaves the
 * fields unchanged.
 */
package com.lanveto.push.mipush;

import com.lanveto.push.IMessage;
import com.lanveto.push.IMsgParser;
import com.briledex.v1.log.Logger2;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMsgParse implements IMsgParser<IMessage<MiPushMessage>> {

    @Override
    public IMessage parse(IMessage<MiPushMessage> source) {
        if (source == null) {
            return null;
        }
        try {
            String content = source.getMsgBody();
            Logger2.d(MiMessagePresenter.TAG, "content=" + content);
            if (content == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(content);
            String msgId = jsonObject.optString("msgId", "");
            String title = jsonObject.optString("title", "");
            String msgContent = jsonObject.optString("content", "");
            // A missing "type" gives 0, which keeps the videoId value below.
            int type = jsonObject.optInt("type");
            long time = jsonObject.optLong("time");

            source.setId(msgId);
            source.setTitle(title);
            source.setContent(msgContent);
            source.setShowType(type);
            source.setTime(time);
            JSONObject extras = jsonObject.optJSONObject("extras");
            if (extras != null) {
                source.setVId(extras.optString("videoId", ""));
                // The vid field depends on type: type 2 overwrites videoId with "userId", type 3
                // with "url". For example, type 2 with extras {"videoId":"v1","userId":"u9"}
                // stores "u9", and type 2 without "userId" stores "".
                if (type == 2) {
                    source.setVId(extras.optString("userId", ""));
                }
                if (type == 3) {
                    source.setVId(extras.optString("url", ""));
                }
                source.setContentId(extras.optString("contentId", ""));
            }
        } catch (JSONException e) {
            Logger2.e(MiMessagePresenter.TAG, "data format error");
        }
        return source;
    }
}
