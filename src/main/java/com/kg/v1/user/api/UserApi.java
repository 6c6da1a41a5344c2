/*
 * Static helpers that build and queue Volley requests for account actions: password and
 * third-party login, SMS codes, phone binding, password resets, nickname and signature edits,
 * avatar upload, and user info fetches. Most methods fill a HashMap of form fields and wrap it in
 * a ParamsJsonRequest for an ApiUrls endpoint. They tag the request when a tag is given, add it to
 * the shared RequestManager queue, and pass results straight to the caller's listeners. Several
 * calls send UserSession's user id as "_token", so the session must hold it first; refreshUserInfo
 * seeds it from the stored "kgUserToken" setting, then updates or clears the session from the
 * server reply. Third-party avatars go through a temp file: updateThirdLoginIcon saves the image
 * at getTempUri's path on a worker thread, then uploadUserIcon sends it as a multipart upload.
 */
package com.kg.v1.user.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.ParamsJsonRequest;
import com.android.volley.toolbox.UploadRequest;
import com.mirovex.v1.app.AppContext;
import com.kg.helper.AppHelper;
import com.kg.v1.crop.BitmapSaver;
import com.kg.v1.share.BitmapLoader;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.UserInfoParser;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.util.FileUtils;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.RequestManager;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserApi {
    /**
     * Every getTempUri call resolves to this same file name, so each new save overwrites the
     * previous temp image.
     */
    public static String tempPhotoName = "poly_photo.jpg";
    /**
     * Starts and ends with a separator so it can be appended directly to a storage root or cache
     * dir; the first segment depends on AppHelper.isAlternateApp().
     */
    public static final String tempDirPath = File.separator + com.mirovex.v1.util.VideoFiles.getFilePrefix(AppHelper.isAlternateApp()) + File.separator + "temp" + File.separator;

    /**
     * Returns null only when context is null; otherwise returns a file Uri whose parent dirs were
     * requested, but the file itself is not created here.
     */
    public static Uri getTempUri(Context context) {
        Uri tempUri = null;
        if (context == null) {
            return null;
        }
        // With an SD card the result is <external storage>/<prefix>/temp/poly_photo.jpg; without
        // one the same relative path sits under the app's cache dir.
        if (FileUtils.isSdCardAvailable()) {
            FileUtils.makeDirs(Environment.getExternalStorageDirectory() + tempDirPath);
            tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + tempDirPath, tempPhotoName));
        }else {
            FileUtils.makeDirs(context.getCacheDir() + tempDirPath);
            tempUri = Uri.fromFile(new File(context.getCacheDir() + tempDirPath, tempPhotoName));
        }
        return tempUri;
    }

    /**
     * Restores the session from the persisted token: no token means logout, otherwise the server's
     * user info decides whether the session stays logged in.
     */
    public static void refreshUserInfo() {
        // A missing key yields null, which TextUtils.isEmpty treats the same as an empty token, so
        // both lead to logout.
        final String token = SettingsManager.getInstance().getString("kgUserToken", null);
        if (Logger2.isEnabled()) {
            Logger2.log("UserProtocolController", "updateUserInfoByToken has userCacheToken = " + !TextUtils.isEmpty(token));
        }
        if (TextUtils.isEmpty(token)) {
            UserSession.getInstance().logout();
        } else {
            // The user id is set before the fetch because other requests in this class send
            // getUserId() as their "_token" while this one is still in flight.
            UserSession.getInstance().setUserId(token);
            fetchUserInfoByToken(token, "MainActivity", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (Logger2.isEnabled()) {
                        Logger2.log("UserProtocolController", "updateUserInfoByToken onResponse = " + jsonObject);
                    }
                    UserInfoParser.parseUserInfo(jsonObject);
                    if (Logger2.isEnabled()) {
                        Logger2.log("UserProtocolController", "updateUserInfoByToken is login = " + UserSession.getInstance().isLoggedIn());
                    }
                    // The parser decides login state; if it left the user id empty, the token is
                    // put back so later requests still have a "_token".
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserSession.getInstance().setSyncing(false);
                        if (TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                            UserSession.getInstance().setUserId(token);
                        }
                    } else {
                        UserSession.getInstance().logout();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError t) {
                    if (Logger2.isEnabled()) {
                        Logger2.log("UserProtocolController", "updateUserInfoByToken onErrorResponse = " + t.getMessage());
                    }
                }
            });
        }
    }

    // save temp icon and upload
    public static void updateThirdLoginIcon(final Context context, final String token, final String imagePath, final UploadCallback callback) {
        // An empty image path returns at once without calling the callback.
        if (!TextUtils.isEmpty(imagePath)) {
            // Loading and saving the bitmap are blocking I/O, so they run on the ThreadManager
            // pool rather than the caller's thread.
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Uri tempUri = UserApi.getTempUri(context);
                    if (tempUri != null) {
                        String filePath = tempUri.getPath();
                        Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
                        // If the temp Uri, the bitmap load or the save fails, no upload starts and
                        // the callback is never invoked.
                        if (bitmap != null && filePath != null && BitmapSaver.save(filePath, bitmap)) {
                            // The saved file now holds the image and the bitmap is not used again,
                            // so its memory is freed before the upload.
                            bitmap.recycle();
                            UserApi.uploadUserIcon(context, token, UserSession.getInstance().getUserAvatar(), UserSession.getInstance().getUserPhone(),
                                    tempUri, new Response.Listener() {
                                        @Override
                                        public void onResponse(Object o) {
                                            Logger2.d("UserProtocolController", "updateThirdLoginInfo onResponse o == " + o);

                                            // Success needs all of msg "ok", code "A0000", a
                                            // "data" object and data.ret == 1; for example
                                            // {"msg":"ok","code":"A0000","data":{"ret":0}} ends in
                                            // onFailure.
                                            boolean isSucceed = false;
                                            try {
                                                // The listener is raw, so the reply is cast to
                                                // String; a non-JSON body throws, is caught below,
                                                // and falls through to onFailure.
                                                JSONObject responseJson = new JSONObject((String)o);
                                                if (TextUtils.equals(responseJson.optString("msg"), "ok")
                                                        && TextUtils.equals(responseJson.optString("code"), "A0000")) {
                                                    JSONObject dataObject = responseJson.optJSONObject("data");
                                                    if (dataObject != null) {
                                                        if (dataObject.optInt("ret", 0) == 1) {
                                                            // The whole response object is handed to the parser,
                                                            // not just the "data" object.
                                                            UserInfoParser.updateUserInfo(responseJson);
                                                            if (callback != null) {
                                                                callback.onSuccess();
                                                            }
                                                            isSucceed = true;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            if (!isSucceed) {
                                                if (callback != null) {
                                                    callback.onFailure();
                                                }
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            // Volley network errors, and the synchronous "cannot
                                            // find the file" error from uploadUserIcon, both end
                                            // here.
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                        }
                                    }, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 修改用户昵称，头像，个性签名
     */
    public static void uploadUserIcon(Context context, String token, String userName, String userIcon, Uri userIconUri,
                                      Response.Listener listener, Response.ErrorListener errorListener, RequestQueue.RequestFinishedListener<String> finishListener) {
        // A null Uri returns silently, and neither listener is called.
        if (userIconUri != null) {
            String path = userIconUri.getPath();
            File result = new File(path);
            // A missing file is reported synchronously through errorListener before any request is
            // queued.
            if (!result.exists()) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError("cannot find the file"));
                }
            } else {
                try {
                    RequestQueue queue = RequestManager.getInstance().getRequestQueue();
                    Map<String, String> params = new HashMap<>();
                    // An empty token falls back to the session's user id, so callers may pass null
                    // once logged in.
                    params.put("_token", (TextUtils.isEmpty(token) ? UserSession.getInstance().getUserId() : token));
                    if (!TextUtils.isEmpty(userName)) {
                        params.put("nickName", userName);
                    }
                    // The userIcon argument goes into the "signature" field unconditionally, so a
                    // null value is put into the map as is.
                    params.put("signature", userIcon);
                    if (!TextUtils.isEmpty(path)) {
                        // The local file path is also sent as a plain form field, alongside the
                        // file part of the same name.
                        params.put("userIcon", path);
                    }
                    // The file part is named "userIcon", and the params map becomes the multipart
                    // text fields; the listener order follows UploadRequest's constructor.
                    Request<String> request = new UploadRequest(ApiUrls.UPDATE_USER_INFO, AppContext.getContext().getCacheDir().toString(),
                            finishListener, errorListener, listener, "userIcon", result, params);
                    // Volley adds timeout × multiplier on each retry, so with 1.0 the four
                    // attempts time out after 5, 10, 20 and 40 seconds.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    // Unlike the other methods, the tag here is fixed, so
                    // cancelAll("UserProtocolController") on the queue cancels pending uploads.
                    request.setTag("UserProtocolController");
                    queue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 修改用户昵称，个性签名
     * @param isNickName 1 为昵称，2 为个性签名
     */
    public static void updateNickOrSignature(String text, int isNickName, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_token", UserSession.getInstance().getUserId());
        // Any other value sends only "_token", so the server gets a request with no field to
        // change.
        if (isNickName == 1) {
            params.put("nickName", text);
        } else if (isNickName == 2) {
            params.put("signature", text);
        }
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.UPDATE_USER_INFO, params, listener, errorListener);
        // Without a tag the request cannot be cancelled by tag, only by cancelling it directly.
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * 通过token获得用户信息
     */
    public static void fetchUserInfoByToken(String token, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only whether a token is present is logged, not the token itself.
        Logger2.log("UserProtocolController", "updateUserInfoByToken has token = " + !TextUtils.isEmpty(token));
        Map<String, String> params = new HashMap<String, String>();
        // The token comes from the argument, not the session, so this works before UserSession has
        // a user id.
        params.put("_token", token);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.USER_INFO_BY_TOKEN, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * Uses the session's user id as the token and hits USER_INFO rather than the by-token endpoint
     * used by refreshUserInfo.
     */
    public static void getUserInfo(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_token", UserSession.getInstance().getUserId());
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.USER_INFO, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    // 绑定手机号
    public static void bindPhone(String phoneNo, String validCode, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNo);
        params.put("code", validCode);
        // Binding needs an existing session; an empty user id sends an empty "_token".
        params.put("_token", UserSession.getInstance().getUserId());
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.BIND_PHONE, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * 重置密码
     */
    public static void resetPasswordByPhone(String phone, String code, String password, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // No "_token" is sent, so this reset works while logged out, relying only on the phone and
        // SMS code.
        Map<String, String> params  = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.RESET_PASSWORD_BY_PHONE, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * The third-party identity is sent as source plus openId; the signature argument travels as
     * the "info" field.
     */
    public static void loginWithThirdParty(String source, String openId, String nickName, String userIcon, String signature, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Logger2.log("UserProtocolController","openId = "+openId);
        Logger2.log("UserProtocolController","nickName = "+nickName);
        Logger2.log("UserProtocolController","userIcon = "+userIcon);
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        params.put("openId", openId);
        params.put("nickName", nickName);
        params.put("userIcon", userIcon);
        params.put("info",signature);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.THIRD_PARTY_LOGIN, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    // 发送手机验证码
    public static void sendSmsCode(String phone, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Same shape as sendResetCode; only the endpoint differs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.SEND_SMS_CODE, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    // 验证手机验证码
    public static void verifyPhoneCode(String phone, String code, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        // Checks the code without a token, so it can run before login or binding.
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.VERIFY_CODE, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    // 发送修改密码验证码
    public static void sendResetCode(String phone, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Uses SEND_RESET_CODE, so the server can issue a code meant for password reset rather
        // than login.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.SEND_RESET_CODE, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    // 通过密码登录
    public static void loginByPassword(String phone, String password, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Phone and password are sent as plain form fields in the request body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.PASSWORD_LOGIN, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * 请求指定的 url，结果以字符串返回
     */
    public static void fetchUrl(final String url, final String tag, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // This StringRequest constructor issues a GET, and the raw body is passed to the listener
        // unparsed.
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(url, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }
    /**
     * 使用验证码重置密码
     */
    public static void resetPasswordWithCode(String code, String newPassword, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Unlike resetPasswordByPhone, this variant identifies the user by the session token
        // instead of a phone number.
        Map<String, String> params = new HashMap<String, String>();
        params.put("_token", UserSession.getInstance().getUserId());
        params.put("code", code);
        params.put("password", newPassword);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        ParamsJsonRequest request = new ParamsJsonRequest(ApiUrls.RESET_PASSWORD_WITH_CODE, params, listener, errorListener);
        if (!TextUtils.isEmpty(tag)) {
            request.setTag(tag);
        }
        requestQueue.add(request);
    }

    /**
     * Used by updateThirdLoginIcon to report whether the server confirmed the avatar upload
     * (data.ret == 1) or rejected it.
     */
    public static interface UploadCallback {
        void onSuccess();
        void onFailure();
    }
}
