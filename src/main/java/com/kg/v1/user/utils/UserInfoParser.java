package com.kg.v1.user.utils;

import com.kg.v1.user.UserSession;
import com.briledex.v1.global.SettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's user replies into UserSession. The only place that marks a user signed in.
 * Reply: {"code":"A0000","msg":"ok","data":{"ret":1,"token","userId","nickName","userIcon",
 * "defaultIcon","signature","phone","hasPassword"}}. UserSession keeps them under its own field
 * names: userId the token, userToken the user id, userSign the avatar, userAvatar the nickname,
 * userPhone the signature, userName the bound phone, userMobile the default avatar.
 */
public class UserInfoParser {

    /**
     * A login reply (code, password, third party, token). Success fills the session and saves the
     * token as "kgUserToken" and the whole reply as "kgUserPrimitiveData", which restore it at the
     * next launch. Any other reply leaves the session signed out with the server's code in
     * userCover and its message in userBackground.
     */
    public static void parseUserInfo(JSONObject jsonObject) {
        UserSession session = UserSession.getInstance();
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        if (data != null && "A0000".equals(jsonObject.optString("code")) && data.optInt("ret") == 1) {
            fill(session, data);
            session.setPayType(data.optInt("hasPassword"));
            session.setLoggedIn(true);
            SettingsManager.getInstance().putString("kgUserToken", data.optString("token"));
            SettingsManager.getInstance().putString("kgUserPrimitiveData", jsonObject.toString());
        } else {
            session.setLoggedIn(false);
            session.setUserCover(jsonObject == null ? null : jsonObject.optString("code"));
            session.setUserBackground(jsonObject == null ? null : jsonObject.optString("msg"));
        }
    }

    /**
     * The reply of a profile edit: the fields it holds replace those of the session and of the
     * saved copy.
     */
    public static void updateUserInfo(JSONObject jsonObject) {
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        fill(UserSession.getInstance(), data);
        String saved = SettingsManager.getInstance().getString("kgUserPrimitiveData", null);
        if (saved != null) {
            try {
                JSONObject primitive = new JSONObject(saved);
                JSONObject savedData = primitive.getJSONObject("data");
                for (String key : new String[]{"nickName", "userIcon", "signature", "phone"}) {
                    if (data.has(key)) {
                        savedData.put(key, data.optString(key));
                    }
                }
                SettingsManager.getInstance().putString("kgUserPrimitiveData", primitive.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void fill(UserSession session, JSONObject data) {
        if (data.has("token")) {
            session.setUserId(data.optString("token"));
        }
        if (data.has("userId")) {
            session.setUserToken(data.optString("userId"));
        }
        if (data.has("nickName")) {
            session.setUserAvatar(data.optString("nickName"));
        }
        if (data.has("userIcon")) {
            session.setUserSign(data.optString("userIcon"));
        }
        if (data.has("signature")) {
            session.setUserPhone(data.optString("signature"));
        }
        if (data.has("phone")) {
            session.setUserName(data.optString("phone"));
        }
        if (data.has("defaultIcon")) {
            session.setUserMobile(data.optString("defaultIcon"));
        }
    }
}
