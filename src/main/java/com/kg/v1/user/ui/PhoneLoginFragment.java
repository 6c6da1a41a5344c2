/*
 * Runs a login screen that signs a user in either with a phone number and a four-digit SMS code or
 * through WeChat, QQ or Weibo authorization. Network callbacks do not change the views themselves:
 * they post numbered messages to handler, and onMessage runs the send-code countdown, closes the
 * progress dialog and finishes the host activity. Text watchers keep the phoneValid and
 * verifyValid flags that gate the login button, and showProgress and dismissProgress share one
 * loadingDialog. The QQ and Weibo flows first fetch the user's profile, then pass it to
 * thirdLogin, which signs in on the app server. onCreateView must create the QQ and Weibo SDK
 * objects before the click listeners that use them can fire.
 */
package com.kg.v1.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.kg.v1.base.BaseFragment;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.user.UserLogoutHelper;
import com.kg.v1.user.UserMainActivity;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.InputValidator;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.user.utils.UserInfoParser;
import com.kg.v1.util.KeyboardUtils;
import com.kg.v1.view.ErrorTipEdittext;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.g;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with phone number and SMS verify code, or with WeChat, QQ and Weibo accounts.
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "PhoneLoginFragment";
    /**
     * Static so that the static nested QqAuthListener can clear it on cancel; the two QQ login
     * paths flip it to pick between a fresh login, a logout-and-login, or going straight to
     * startQqAuth.
     */
    private static boolean qqLoginPending = false;
    private UserMainActivity activity;
    private Context context;
    private View rootView;
    private ImageView iconBack;
    private ImageView iconClose;
    private ErrorTipEdittext phoneInput;
    private View verifyLayout;
    private TextView sendVerifyButton;
    private ErrorTipEdittext verifyInput;
    private TextView loginButton;
    private TextView accountLoginTip;
    private ImageView weixinLoginButton;
    private ImageView qqLoginButton;
    private ImageView sinaLoginButton;

    /**
     * Read from the ACTION_VIEW_VISIBLE argument (default true); initViews uses it to show or hide
     * the back icon.
     */
    private boolean actionViewVisible = true;
    /**
     * When true and a login succeeds, MineBaseActivity is started before the host activity
     * finishes.
     */
    private boolean goAccountMgrNext = false;

    private AuthInfo weiboAuthInfo;
    /**
     * Loaded from saved storage in initWeiboAuth, then replaced by the token parsed in
     * WeiboAuthCallback.onComplete before getWeiboUserInfo reads its uid and access token.
     */
    private Oauth2AccessToken weiboToken;
    private SsoHandler weiboSsoHandler;

    private String phoneNumber;

    /**
     * Optional prefill from the INPUT_PHONE_NUM argument; its length decides the starting value of
     * phoneValid.
     */
    private String initialPhone;

    /**
     * Message the progress dialog shows when showProgress is given an empty string.
     */
    private String loadingText;

    /**
     * Time of the last send attempt, set before the request goes out, so a failed send still
     * blocks another request for 60 seconds.
     */
    private long lastSendTime = 0L;

    /**
     * The single dialog shared by showProgress and dismissProgress; null means a new one may be
     * created.
     */
    private ProgressDialog loadingDialog;

    /**
     * Seconds left on the send button label; message 3 counts it down once per second.
     */
    private int countdown = 0;

    /**
     * Set by the text watchers; the login click goes on only when both are true.
     */
    private boolean verifyValid;
    private boolean phoneValid;

    /**
     * These flags make setError and hideError run once per change between too long and not too
     * long, not on every keystroke.
     */
    private boolean phoneErrorShown;
    private boolean verifyErrorShown;

    private Tencent tencentAuth;
    private UserInfo qqUserInfo;

    /**
     * Cleared before each send; set only for the U0022 reply code, and message 2 then shows it
     * instead of the generic failure text.
     */
    String captchaErrorMsg;

    /**
     * More than 11 characters shows the error, 11 or fewer hides it, and exactly 11 marks the
     * phone valid. For example, a 12th digit shows the error, and deleting it hides the error and
     * makes the number valid again.
     */
    private ErrorTipEdittext.TextChangeListener phoneTextWatcher = new ErrorTipEdittext.TextChangeListener() {
        @Override
        public void onTextChanged2(String text) {
            if (text.length() > 11) {
                if (!phoneErrorShown) {
                    phoneErrorShown = true;
                    phoneInput.setError(getString(R.string.kg_user_phone_error_tip));
                }
            }

            if (text.length() <= 11) {
                if (phoneErrorShown) {
                    phoneErrorShown = false;
                    phoneInput.hideError();
                }
            }

            if (text.length() == 11) {
                phoneValid = true;
                if (verifyValid) {
                    loginButton.setEnabled(true);
                }
            } else {
                phoneValid = false;
                if (verifyValid) {
                    loginButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * More than 4 characters shows an error and deactivates the code layout. Exactly 4 characters
     * enables login only while phoneValid already holds; any other length sets verifyValid false
     * and disables the button.
     */
    private ErrorTipEdittext.TextChangeListener verifyTextWatcher = new ErrorTipEdittext.TextChangeListener() {
        @Override
        public void onTextChanged2(String text) {
            if (text.length() > 4) {
                if (!verifyErrorShown) {
                    verifyErrorShown = true;
                    verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
                    verifyLayout.setActivated(false);
                }
            }

            if (text.length() <= 4) {
                if (verifyErrorShown) {
                    verifyErrorShown = false;
                    verifyInput.hideError();
                    verifyLayout.setActivated(true);
                }
            }

            if (text.length() == 4) {
                if (phoneValid) {
                    verifyValid = true;
                    loginButton.setEnabled(true);
                }
            } else {
                verifyValid = false;
                loginButton.setEnabled(false);
            }
        }
    };

    /**
     * One listener shared by both QQ login paths and by onActivityResult, which passes QQ results
     * to it.
     */
    IUiListener tencentListener = new QqLoginCallback(this);

    /**
     * The success reply goes to SendCodeListener, which posts message 1 or 2; a network error
     * posts 2. Both start the countdown, so the button shows about 60 seconds of waiting whether
     * or not the send worked.
     */
    private void sendVerifyCode(String phone) {
        lastSendTime = System.currentTimeMillis();
        captchaErrorMsg = null;
        showProgress(getString(R.string.kg_user_phone_captcha_send_tip));

        UserApi.sendSmsCode(phone, "PhoneLoginFragment",
                new SendCodeListener(this), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (isAdded()) {
                            Logger2.logInfo("PhoneLoginFragment", "sendPhoneVerifyCode onErrorResponse = " + e.getMessage());
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
    }

    /**
     * Checks both inputs again with InputValidator even though the watchers already did. On a bad
     * value it shows the field's error, focuses that field and sends no request.
     */
    private void phoneLogin(String phone, String verify) {
        if (!InputValidator.isValidPhone(phone)) {
            phoneErrorShown = true;
            phoneInput.setError(getString(R.string.kg_user_phone_error_tip));
            phoneInput.focusInput();
            return;
        }

        if (!InputValidator.isValidVerifyCode(verify)) {
            verifyErrorShown = true;
            verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
            verifyLayout.setActivated(false);
            verifyInput.focusInput();
            return;
        }

        showProgress("");

        UserApi.verifyPhoneCode(phone, verify, "PhoneLoginFragment",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Callbacks check isAdded because they can arrive after the fragment has
                        // left its activity.
                        if (isAdded()) {
                            Logger2.logInfo("PhoneLoginFragment", "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                            if (jsonObject != null) {
                                UserInfoParser.parseUserInfo(jsonObject);
                                // A reply counts as a login only if parseUserInfo leaves the
                                // session logged in; a null reply or one that does not log in
                                // posts 5, which the handler shows as a wrong code when the
                                // network is up.
                                if (UserSession.getInstance().isLoggedIn()) {
                                    EventBus.getDefault().post(UserLoginEvent.USER_LOGIN);
                                    handler.sendEmptyMessage(4);
                                    StatisticsManager.getInstance().reportLogin();
                                    return;
                                }
                            }
                            handler.sendEmptyMessage(5);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (isAdded()) {
                            Logger2.logInfo("PhoneLoginFragment", "sendPhoneVerifyCode onErrorResponse = " + e.getMessage());
                            handler.sendEmptyMessage(5);
                        }
                    }
                });
    }

    /**
     * Signs in on the app server with a third-party identity. sourceType "2" is sent by the QQ
     * path and "3" by the Weibo path, and they are stored as login source 3 and 4. showLoading is
     * false when the caller already opened the progress dialog.
     */
    private void thirdLogin(final String sourceType, String unionId,
                            String nickName, String icon, String jsonData, boolean showLoading) {
        if (Logger2.isLogEnabled()) {
            Logger2.logInfo(TAG, "doThirdLogin source = " + sourceType);
            Logger2.logInfo(TAG, "doThirdLogin openid = " + unionId);
            Logger2.logInfo(TAG, "doThirdLogin nickName = " + nickName);
            Logger2.logInfo(TAG, "doThirdLogin userIcon = " + icon);
        }

        final String userIcon = icon;
        if (showLoading) {
            showProgress("");
        }
        UserApi.loginWithThirdParty(sourceType, unionId, nickName, icon, jsonData,
                "ThirdLogin", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger2.logInfo(TAG,"doThirdLogin jsonObject = " + jsonObject);
                        UserInfoParser.parseUserInfo(jsonObject);
                        if ("2".equals(sourceType)) {
                            UserSession.getInstance().setLoginSource(3);
                        } else if ("3".equals(sourceType)) {
                            UserSession.getInstance().setLoginSource(4);
                        }
                        Logger2.logDebug(TAG, "updateUserInfo jsonObject == " + jsonObject);
                        if (UserSession.getInstance().isLoggedIn()) {
                            // The third-party avatar is uploaded only when the account has no
                            // sign, or when its sign matches the stored mobile number, ignoring
                            // case.
                            if (TextUtils.isEmpty(UserSession.getInstance().getUserSign())
                                    || (!TextUtils.isEmpty(UserSession.getInstance().getUserMobile())
                                    && UserSession.getInstance().getUserMobile().equalsIgnoreCase(UserSession.getInstance().getUserSign()))) {
                                UserApi.updateThirdLoginIcon(AppContext.getContext(), UserSession.getInstance().getUserId(),
                                        userIcon, null);
                            }
                            // Message 6 posts the login event itself; the phone path posts it in
                            // its listener before sending message 4.
                            handler.sendEmptyMessage(6);
                        } else {
                            handler.sendEmptyMessage(7);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        handler.sendEmptyMessage(7);
                    }
                });
    }

    /**
     * Creates the dialog only if none exists and the fragment is attached, so repeated calls keep
     * the first message. It is not cancelable, so only dismissProgress closes it. It may return
     * null when the fragment is detached.
     */
    private ProgressDialog showProgress(String msg) {
        if (loadingDialog == null) {
            if (isAdded()) {
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);

                String message = TextUtils.isEmpty(msg) ? loadingText : msg;
                loadingDialog.setMessage(message);

                loadingDialog.show();
            }
        }

        return loadingDialog;
    }

    /**
     * Builds a log line with the token's expiry time and a masked token, then asks the Weibo user
     * endpoint for the profile by access_token and uid. tokenExisted only adds a prefix to that
     * log line.
     */
    private void getWeiboUserInfo(boolean tokenExisted) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = sdf.format(new Date(weiboToken.getExpiresTime()));
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        // the token itself is kept out of the log message
        String message = String.format(format, "***", date);
        if (tokenExisted) {
            String format1 = getString(R.string.weibosdk_demo_token_has_existed);
            message = format1 + "\n" + message;
        }
        if (Logger2.isLogEnabled()) {
            Logger2.logInfo("PhoneLoginFragment", "message = " + message + "uid = " + weiboToken.getUid());
        }

        final String accessToken = weiboToken.getToken();
        final String uid = weiboToken.getUid();

        showProgress("");
        String url = ApiUrls.weiboUserShowUrl + "?access_token=" + accessToken + "&uid=" + uid;
        UserApi.fetchUrl(url, "sina", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonData) {
                if (Logger2.isLogEnabled()) {
                    Logger2.logInfo("PhoneLoginFragment", "getSinaUserInfoAction onResponse = " + jsonData);
                }
                // An empty body posts no message here. A JSON parse error or a network error posts
                // 8, which only closes the dialog.
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String unionId = weiboToken.getUid();
                        String nickName = jsonObject.optString("screen_name");
                        String icon = jsonObject.optString("avatar_large");
                        // Passes false because the dialog was already opened above; the uid is the
                        // identity and the raw JSON is sent along.
                        thirdLogin("3", unionId, nickName, icon, jsonData, false);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (Logger2.isLogEnabled()) {
                    Logger2.logInfo("PhoneLoginFragment", "onErrorResponse = " + volleyError.getMessage());
                }
                handler.sendEmptyMessage(8);
            }
        });

    }

    private void initViews() {
        iconBack = (ImageView) rootView.findViewById(R.id.icon_action_back);
        iconClose = (ImageView) rootView.findViewById(R.id.icon_action_close);
        phoneInput = (ErrorTipEdittext) rootView.findViewById(R.id.phone_num_input_et);
        verifyLayout = rootView.findViewById(R.id.phone_verify_layout);
        sendVerifyButton = (TextView) rootView.findViewById(R.id.phone_send_verify);
        verifyInput = (ErrorTipEdittext) rootView.findViewById(R.id.phone_verify_input_et);
        loginButton = (TextView) rootView.findViewById(R.id.user_phone_login_tx);
        accountLoginTip = (TextView) rootView.findViewById(R.id.user_phone_account_login_tip);
        weixinLoginButton = (ImageView) rootView.findViewById(R.id.third_login_weixin);
        qqLoginButton = (ImageView) rootView.findViewById(R.id.third_login_qq);
        sinaLoginButton = (ImageView) rootView.findViewById(R.id.third_login_sina);

        // Each third-party button gets a click listener only when its platform is enabled, so
        // hidden buttons can never reach the login code.
        if (ThirdPartyConfig.isSinaOpen()) {
            sinaLoginButton.setVisibility(View.VISIBLE);
            sinaLoginButton.setOnClickListener(this);
        } else {
            sinaLoginButton.setVisibility(View.GONE);
        }

        if (ThirdPartyConfig.isQqOpen()) {
            qqLoginButton.setVisibility(View.VISIBLE);
            qqLoginButton.setOnClickListener(this);
        } else {
            qqLoginButton.setVisibility(View.GONE);
        }

        if (ThirdPartyConfig.isWechatOpen()) {
            weixinLoginButton.setVisibility(View.VISIBLE);
            weixinLoginButton.setOnClickListener(this);
        } else {
            weixinLoginButton.setVisibility(View.GONE);
        }

        iconBack.setOnClickListener(this);
        iconClose.setOnClickListener(this);
        sendVerifyButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountLoginTip.setOnClickListener(this);

        iconBack.setVisibility(actionViewVisible ? View.VISIBLE : View.GONE);
        // phoneValid is set by hand here because the watchers are not attached yet; verifyValid
        // stays false, so the login button starts disabled.
        if (!TextUtils.isEmpty(initialPhone)) {
            phoneInput.setText(initialPhone);
            phoneValid = initialPhone.length() == 11;
        }
        // Listeners are attached after the initial phone text is set, so prefilling does not run
        // the watchers; phoneValid is set from the prefilled text above.
        phoneInput.setTextChangeListener(phoneTextWatcher);
        verifyInput.setTextChangeListener(verifyTextWatcher);
        phoneInput.focusInput();
        verifyLayout.setActivated(true);
    }

    /**
     * Order of checks: the phone format first, then the 60-second limit. Example: a send at time t
     * and a press at t+30 s only shows the repeat-send toast; at t+61 s a new code is requested.
     */
    private void requestVerifyCode() {
        phoneNumber = phoneInput.getText();
        Logger2.logInfo(TAG, "phone : " + phoneNumber);
        if (InputValidator.isValidPhone(phoneNumber)) {
            if (System.currentTimeMillis() - lastSendTime < 60 * 1000) {
                ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_multiple_tip);
                return;
            }
            sendVerifyCode(phoneNumber);
        } else {
            // An invalid number shows the error once, not again on each press.
            if (!phoneErrorShown) {
                phoneErrorShown = true;
                phoneInput.setError(getString(R.string.kg_user_phone_error_tip));
            }
        }
    }

    @Override
    protected void onMessage(Message message) {
        // Skips every message once the fragment is detached, since the code below needs its
        // context and views.
        if (isAdded()) {
            switch (message.what) {
                // Message 1 means the code was sent. The label starts at "(59s)" and message 3
                // then fires once a second.
                case 1:
                    countdown = 59;
                    sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(),R.color.poly_v2_text_color_sub));
                    sendVerifyButton.setText("(" + countdown + "s)");
                    handler.sendEmptyMessageDelayed(3, 1000);
                    dismissProgress();
                    break;

                // Message 2 means the send failed. It starts the same countdown and then picks a
                // toast: network error when offline, otherwise the server's U0022 text or the
                // generic failure text.
                case 2:
                    countdown = 59;
                    sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(),R.color.poly_v2_text_color_sub));
                    sendVerifyButton.setText("(" + countdown + "s)");
                    handler.sendEmptyMessageDelayed(3, 1000);
                    dismissProgress();
                    if (NetWorkTypeUtils.isNetworkAvailable(getContext())) {
                        if(TextUtils.isEmpty(captchaErrorMsg)){
                            ToastManager.getInstance().show(R.string.kg_user_phone_captcha_send_fail_tip);
                        }else{
                            ToastManager.getInstance().show(captchaErrorMsg);
                        }
                    } else {
                        ToastManager.getInstance().show(getString(R.string.kg_common_network_error));
                    }
                    break;

                // Counts 59 down to 0 one second at a time, then puts back the normal label and
                // colour. With the extra tick at 0, the label comes back about 60 seconds after
                // sending, in line with the 60-second limit in requestVerifyCode.
                case 3:
                    if (countdown > 0) {
                        countdown--;
                        sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(),R.color.poly_v2_text_color_sub));
                        sendVerifyButton.setText("(" + countdown + "s)");
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } else {
                        sendVerifyButton.setTextColor(ContextCompat.getColor(getContext(),R.color.black));
                        sendVerifyButton.setText(getString(R.string.kg_user_phone_send_verify));
                    }
                    break;

                // Message 4 comes after a phone login. It hides the keyboard and finishes the host
                // activity, first opening MineBaseActivity when goAccountMgrNext is set.
                case 4:
                    dismissProgress();
                    if (goAccountMgrNext && UserSession.getInstance().isLoggedIn()) {
                        MineBaseActivity.startWithType(getContext(), 8);
                    }
                    if (sendVerifyButton != null) {
                        KeyboardUtils.hideKeyboard(sendVerifyButton);
                    }
                    activity.finish();
                    break;

                // Message 5 is a failed phone login. Online, it is shown as a wrong code on the
                // code field; offline, as a network error.
                case 5:
                    dismissProgress();
                    if (NetWorkTypeUtils.isNetworkAvailable(getContext())) {
                        verifyInput.setError(getString(R.string.kg_user_phone_verify_error_tip));
                        verifyInput.focusInput();
                        verifyLayout.setActivated(false);
                    } else {
                        ToastManager.getInstance().show(getString(R.string.kg_common_network_error));
                    }
                    break;

                // Message 6 is a successful third-party login, so the login event is posted here
                // before the activity finishes.
                case 6:
                    dismissProgress();
                    EventBus.getDefault().post(UserLoginEvent.USER_LOGIN);
                    if (goAccountMgrNext && UserSession.getInstance().isLoggedIn()) {
                        MineBaseActivity.startWithType(getContext(), 8);
                    }
                    activity.finish();
                    break;

                // Messages 7 and 8 only close the dialog and show no error text.
                case 7:
                    dismissProgress();
                    break;

                case 8:
                    dismissProgress();
                    break;
            }
        }
    }

    /**
     * The field is reset to null only when the dialog was showing.
     */
    private void dismissProgress() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Checks that WeChat is installed and supports the API, then sends an authorization request
     * with scope snsapi_userinfo. The activity finishes right after sendReq; no WeChat reply is
     * handled in this class.
     */
    private void loginWeixin() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", false);
        wxapi.registerApp("YOUR_WEIXIN_APP_ID");
        if (!wxapi.isWXAppInstalled()) {
            ToastManager.getInstance().show(R.string.weixin_dialog_msg_no_weixin_app);
        } else if (!wxapi.isWXAppSupportAPI()) {
            Toast.makeText(context, "\u8bf7\u66f4\u65b0\u60a8\u7684\u5fae\u4fe1\u7248\u672c", Toast.LENGTH_LONG).show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "lanmeza";
            wxapi.sendReq(req);
            LoginHelper.recordLoginType(1);
            if (goAccountMgrNext && UserSession.getInstance().isLoggedIn()) {
                MineBaseActivity.startWithType(getContext(), 8);
            }
            activity.finish();
        }
    }

    /**
     * Runs when g.b(activity) returns true. With no valid session it starts a login; with a valid
     * session and the pending flag set it logs out and logs in again; otherwise it fetches the
     * profile at once.
     */
    private void loginQqWithSso() {
        if (!tencentAuth.isSessionValid()) {
            tencentAuth.login(PhoneLoginFragment.this, "all", tencentListener);
            qqLoginPending = false;
        } else {
            if (qqLoginPending) {
                tencentAuth.logout(activity);
                tencentAuth.login(PhoneLoginFragment.this, "all", tencentListener);
                qqLoginPending = false;
            } else {
                startQqAuth();
            }
        }
    }

    /**
     * This path leaves qqLoginPending true, except when it was already true and tencentAuth.isSessionValid()
     * holds; then it clears the flag and goes straight to startQqAuth. Two presses in a row
     * therefore take different branches.
     */
    private void loginQqFallback() {
        if (!tencentAuth.isSessionValid()) {
            tencentAuth.loginServerSide(PhoneLoginFragment.this, "all", tencentListener);
            qqLoginPending = true;
        } else {
            if (!qqLoginPending) {
                tencentAuth.logout(context);
                tencentAuth.loginServerSide(PhoneLoginFragment.this, "all", tencentListener);
                qqLoginPending = true;
            } else {
                qqLoginPending = false;
                startQqAuth();
            }
        }
    }

    /**
     * Does nothing when QQ login is switched off (tencentAuth stays null) or tencentAuth.isSessionValid() is
     * false. A successful profile reply goes to thirdLogin with source "2".
     */
    final void startQqAuth() {
        // Package-private and final so that the static QqLoginCallback can call it after saving
        // the token.
        if (tencentAuth != null && tencentAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    if (Logger2.isLogEnabled()) {
                        Logger2.logInfo("PhoneLoginFragment", "onComplete response = " + o);
                    }
                    // A successful profile reply goes to thirdLogin with the QQ openid, nickname
                    // and figureurl_qq_2 avatar, and with showLoading true because no dialog is
                    // open yet on this path.
                    JSONObject jsonObject = (JSONObject) o;
                    if (jsonObject != null) {
                        ToastManager.getInstance().show("登录成功");
                        thirdLogin("2", tencentAuth.getOpenId(), jsonObject.optString("nickname"),
                                jsonObject.optString("figureurl_qq_2"), jsonObject.toString(), true);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    ToastManager.getInstance().show("登录失败");
                }

                @Override
                public void onCancel() {
                    ToastManager.getInstance().show("取消授权");

                    if (qqLoginPending) {
                        qqLoginPending = false;
                    }
                }
            };
            qqUserInfo = new UserInfo(activity, tencentAuth.getQQToken());
            qqUserInfo.getUserInfo(listener);
        }
    }

    /**
     * 微博授权回调
     */
    class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            weiboToken = Oauth2AccessToken.parseAccessToken(values);
            weiboToken.getPhoneNum();
            // A valid token first starts the profile fetch, then the token is saved; an invalid
            // one shows the failure toast, with the returned code added when there is one.
            if (weiboToken.isSessionValid()) {
                getWeiboUserInfo(false);
                // 保存 Token
                UserLogoutHelper.saveWeiboToken(activity, weiboToken);
                ToastManager.getInstance().show(R.string.weibosdk_demo_toast_auth_success);
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }

                ToastManager.getInstance().show(message);
            }
        }

        @Override
        public void onCancel() {
            ToastManager.getInstance().show(R.string.weibosdk_demo_toast_auth_canceled);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ToastManager.getInstance().show("Auth exception : " + e.getMessage());
        }
    }

    /**
     * Called from onCreateView only when Weibo login is enabled, so weiboSsoHandler stays null
     * otherwise, and the click and activity-result code check for that.
     */
    private void initWeiboAuth() {
        // 创建微博实例
        weiboAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboSsoHandler = new SsoHandler(activity, weiboAuthInfo);
        // 读取上次保存的 AccessToken
        weiboToken = UserLogoutHelper.readWeiboToken(activity);
    }

    /**
     * getString throws when a key is missing, and the catch then leaves the Tencent session
     * unchanged. The token and openid are set only when all three values are non-empty.
     */
    public void saveQqToken(JSONObject obj) {
        try {
            String accessToken = obj.getString("access_token");
            String expiresIn = obj.getString("expires_in");
            String openID = obj.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(openID)) {
                tencentAuth.setAccessToken(accessToken, expiresIn);
                tencentAuth.setOpenId(openID);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static and holding the fragment in a field, so the request listener reaches the fragment
     * only through that reference.
     */
    private static class SendCodeListener implements Response.Listener<JSONObject> {
        final PhoneLoginFragment fragment;

        SendCodeListener(PhoneLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            if (fragment.isAdded()) {
                Logger2.logInfo(TAG, "sendPhoneVerifyCode onResponse jsonObject = " + jsonObject);
                if (jsonObject != null) {
                    // Success needs code A0000, msg ok and data.ret equal to 1 together; any other
                    // reply posts message 2.
                    if ("A0000".equals(jsonObject.optString("code"))
                            && "ok".equals(jsonObject.optString("msg"))
                            &&jsonObject.optJSONObject("data").optInt("ret") == 1){
                        fragment.handler.sendEmptyMessage(1);
                        return;
                    }else if("U0022".equals(jsonObject.optString("code"))){
                        fragment.captchaErrorMsg = fragment.getString(R.string.kg_user_phone_captcha_send_multiple_tip_3);
                    }
                }
                fragment.handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Links the shared QQ listener to this fragment: after a login it saves the token and fetches
     * the profile, which startQqAuth can do now that the session is valid.
     */
    private static class QqLoginCallback extends QqAuthListener {
        final PhoneLoginFragment fragment;

        QqLoginCallback(PhoneLoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onLoginSuccess(JSONObject obj) {
            fragment.saveQqToken(obj);
            fragment.startQqAuth();
        }
    }

    /**
     * Base QQ listener: a null or empty JSON result shows the failure toast and stops; any other
     * result goes to onLoginSuccess, which does nothing here.
     */
    static class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object obj) {
            if (obj == null) {
                ToastManager.getInstance().show("登录失败");
                return;
            }
            JSONObject jsonObject = (JSONObject) obj;
            if ((jsonObject == null) || (jsonObject.length() == 0)) {
                ToastManager.getInstance().show("登录失败");
                return;
            }
            onLoginSuccess((JSONObject) obj);
        }

        protected void onLoginSuccess(JSONObject obj) {
        }

        @Override
        public void onError(UiError uiError) {
            ToastManager.getInstance().show(uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastManager.getInstance().show("取消授权");
            if (qqLoginPending) {
                qqLoginPending = false;
            }
        }
    }

    /**
     * Returns false for every back press, adding no handling of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger2.logVerbose(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes go to the Tencent SDK with tencentListener; every result
        // also goes to the Weibo SSO handler when one exists.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode, intent, tencentListener);
        }
        if (weiboSsoHandler != null) {
            weiboSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_action_back) {
            KeyboardUtils.hideKeyboard(phoneInput);
            KeyboardUtils.hideKeyboard(verifyInput);
            activity.onBackPressed();
        } else if (id == R.id.icon_action_close) {
            KeyboardUtils.hideKeyboard(phoneInput);
            KeyboardUtils.hideKeyboard(verifyInput);
            getActivity().finish();
        } else if (id == R.id.phone_send_verify) {
            // Takes focus off both inputs before the phone number is read and checked.
            phoneInput.clearInputFocus();
            verifyInput.clearInputFocus();
            sendVerifyButton.requestFocus();
            requestVerifyCode();
        } else if (id == R.id.user_phone_login_tx) {
            // The login-way report is sent even when the flags block the login.
            if (verifyValid && phoneValid) {
                phoneNumber = phoneInput.getText();
                phoneLogin(phoneNumber, verifyInput.getText());
            }
            StatisticsManager.getInstance().reportLoginWay(1);
        } else if (id == R.id.user_phone_account_login_tip) {
            activity.setContentFragment(AccountLoginFragment.class, "account_login_fragment", null);
        } else if (id == R.id.third_login_weixin) {
            StatisticsManager.getInstance().reportLoginWay(3);
            loginWeixin();
        } else if (id == R.id.third_login_qq) {
            StatisticsManager.getInstance().reportLoginWay(4);
            try {
                // Uses g.b(activity) to pick between the two QQ login paths; if that call throws,
                // the fallback path runs.
                if (g.b(activity)) {
                    loginQqWithSso();
                } else {
                    loginQqFallback();
                }
            } catch (Exception e) {
                loginQqFallback();
            }
        } else if (id == R.id.third_login_sina) {
            StatisticsManager.getInstance().reportLoginWay(5);
            // weiboSsoHandler exists only when Weibo login is enabled in onCreateView.
            if (weiboSsoHandler != null) {
                weiboSsoHandler.authorize(new WeiboAuthCallback());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a UserMainActivity because of the cast. The SDK objects are created
        // again on every call, while the argument reading and initViews run only when the view is
        // first inflated.
        context = getContext();
        activity = (UserMainActivity) getActivity();
        loadingText = getResources().getString(R.string.loading);
        if (ThirdPartyConfig.isQqOpen()) {
            tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        if (ThirdPartyConfig.isSinaOpen()) {
            initWeiboAuth();
        }
        // Reuses a view that was already inflated, so the arguments are read and listeners
        // attached only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kg_v1_user_phone_login_fragment, container, false);

            Bundle statusInfo = getArguments();
            if (statusInfo != null) {
                actionViewVisible = statusInfo.getBoolean("ACTION_VIEW_VISIBLE", true);
                goAccountMgrNext = statusInfo.getBoolean("ACTION_GO_ACCOUNT_MGR_NEXT", false);
                initialPhone = statusInfo.getString("INPUT_PHONE_NUM");
            }
            initViews();
        }

        return rootView;
    }
}
