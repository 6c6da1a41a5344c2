/*
 * Fills a Huawei message's fields from the JSON string in its body and returns the same object.
 * Null input or a null body yields null; malformed JSON is logged and the message comes back with
 * its fields untouched.
 */
package com.lanveto.push.hwpush;

import com.lanveto.push.IMessage;
import com.lanveto.push.IMsgParser;
import com.briledex.v1.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class HwPushMsgParse implements IMsgParser<IMessage<HwMessage>> {

    @Override
    public IMessage parse(IMessage<HwMessage> message) {
        if (message == null) {
            return null;
        }
        try {
            String content = message.getMsgBody();

            if (content == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(content);

            String msgId = jsonObject.optString("msgId", "");
            String title = jsonObject.optString("title", "");
            String msgContent = jsonObject.optString("content", "");
            // Missing keys give 0 for type and time, and "" for the string fields above.
            int type = jsonObject.optInt("type");
            long time = jsonObject.optLong("time");

            message.setId(msgId);
            message.setTitle(title);
            message.setContent(msgContent);
            message.setShowType(type);
            message.setTime(time);

            JSONObject extras = jsonObject.optJSONObject("extras");
            // Without an "extras" object the video and content ids keep their previous values.
            if (extras != null) {
                message.setVId(extras.optString("videoId", ""));
                message.setContentId(extras.optString("contentId", ""));
            }
        } catch (JSONException e) {
            Logger2.e(HwMessagePresenter.TAG, "data format error");
        }
        return message;
    }
}
