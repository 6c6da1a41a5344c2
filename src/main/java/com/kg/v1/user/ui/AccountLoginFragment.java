/*
 * Runs a phone-and-password login screen alongside QQ, WeChat and Weibo sign-in inside
 * UserMainActivity. Two text listeners track whether the phone and password inputs are valid and
 * together enable the login button; a valid click sends the credentials through UserApi. The QQ
 * and Weibo flows get a token from the platform SDK, fetch the profile, and pass it to
 * doThirdLogin, which asks the server for a session. Server replies report back as numbered
 * messages on the inherited handler, and onMessage closes the shared progress dialog and either
 * finishes the activity or shows an error. UserSession is the shared state read after each reply
 * to decide whether login succeeded.
 */
package com.kg.v1.user.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.v1.app.AppContext;
import com.kg.v1.base.BaseFragment;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.util.KeyboardUtils;
import com.kg.v1.mine.MineBaseActivity;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.ui.DialogHelper;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.user.UserLogoutHelper;
import com.kg.v1.user.UserMainActivity;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.InputValidator;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.user.utils.UserInfoParser;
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

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and survives recreation of the fragment.
     * loginWithQqFallback sets it true after starting a server-side login, and loginWithQq sets it
     * false after a client login. On the next QQ click, a valid session with a mismatched flag is
     * logged out and restarted, while a matching flag goes straight to fetching the profile.
     */
    private static boolean loginFlag = false;
    UserMainActivity activity;
    //action bar
    private Context context;
    private ImageView backIcon;
    private ImageView closeIcon;
    private Tencent mTencent;
    private UserInfo qqUserInfo;

    private View rootView;
    //content
    private ErrorTipEdittext accountInput;
    private ErrorTipEdittext passwordInput;
    private RelativeLayout passwordLayout;
    private TextView findPasswordText;
    private TextView loginButton;
    private TextView loginTip;
    private ImageView weixinIcon;
    private ImageView qqIcon;
    private ImageView sinaIcon;

    /**
     * 微博授权认证信息
     */
    private AuthInfo mWeiboAuthInfo;
    /**
     * 微博SSO授权Handler
     */
    private SsoHandler mSsoHandler;
    /**
     * 用户当前的授权信息
     */
    private Oauth2AccessToken mAuthToken;


    /**
     * Read once from the ACTION_VIEW_VISIBLE argument, defaulting to true. It sets the back icon's
     * visibility and decides whether the login tip goes back or opens PhoneLoginFragment.
     */
    private boolean backVisible = true;
    /**
     * From ACTION_GO_ACCOUNT_MGR_NEXT. When it is true and the session is logged in, each success
     * path starts MineBaseActivity with type 8 before finishing the activity.
     */
    private boolean goAccountMgrNext = false;

    /**
     * An error shows once when the text grows past 11 characters, and phoneErrorShown stops it
     * being set again on each keystroke. Dropping back to 11 or fewer hides it. For example,
     * typing a 12th digit sets the error, makes phoneValid false and disables the button if the
     * password was valid. Deleting that digit hides the error and re-enables the button.
     */
    private ErrorTipEdittext.TextChangeListener phoneWatcher = new ErrorTipEdittext.TextChangeListener() {
        @Override
        public void onTextChanged2(String content) {
            if (content.length() > 11 && !phoneErrorShown) {
                phoneErrorShown = true;
                accountInput.setError(getString(R.string.kg_user_phone_error_tip));
            }
            if (content.length() <= 11 && phoneErrorShown) {
                phoneErrorShown = false;
                accountInput.hideError();
            }

            if (content.length() == 11) {
                phoneValid = true;
                // The button is changed here only when the password is already valid. Otherwise
                // passwordWatcher has already disabled it.
                if (passwordValid) {
                    loginButton.setEnabled(true);
                }
            } else {
                phoneValid = false;
                if (passwordValid) {
                    loginButton.setEnabled(false);
                }
            }
        }
    };

    /**
     * A password counts as valid at 6 to 20 characters. Reaching 6 characters also clears any
     * error and reactivates passwordLayout, which onMessage deactivates on failure. For example, a
     * 21-character password hides the error, because the length is at least 6, but sets
     * passwordValid false and disables the button.
     */
    private ErrorTipEdittext.TextChangeListener passwordWatcher = new ErrorTipEdittext.TextChangeListener() {
        @Override
        public void onTextChanged2(String content) {
            if (content.length() >= 6) {
                passwordInput.hideError();
                passwordLayout.setActivated(true);
            }

            if (content.length() >= 6 && content.length() <= 20) {
                passwordValid = true;
                if (phoneValid) {
                    loginButton.setEnabled(true);
                }
            } else {
                passwordValid = false;
                loginButton.setEnabled(false);
            }
        }
    };
    private boolean phoneValid;
    private boolean passwordValid;
    /**
     * Captured from the account input when login or find password is clicked. The dialog for an
     * unregistered number reuses it to prefill PhoneLoginFragment.
     */
    String phoneNum;
    private ProgressDialog progressDialog;

    private boolean phoneErrorShown;

    /**
     * Reuses the dialog while one exists, so a second call neither shows a new dialog nor changes
     * the message. A null or empty message falls back to R.string.loading. The dialog is built on
     * activity, so this must run after onCreateView has set that field.
     */
    private ProgressDialog showProgressDialog(String loadingMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            String message = TextUtils.isEmpty(loadingMessage) ? getString(R.string.loading) : loadingMessage;
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next
        // showProgressDialog builds a fresh one.
        progressDialog = null;
    }

    /**
     * The number is checked again with InputValidator before any request is sent. A rejected
     * number sets phoneErrorShown, so phoneWatcher can hide the error once the text is 11
     * characters or fewer. An accepted number opens the progress dialog, and the reply is parsed
     * into UserSession.
     */
    private void loginWithPhone(String account, final String password) {
        if (!InputValidator.isValidPhone(account)) {
            phoneErrorShown = true;
            accountInput.setError(getString(R.string.kg_user_phone_error_tip));
            accountInput.focusInput();
            return;
        }
        showProgressDialog("");
        UserApi.loginByPassword(account, password, "PhoneLoginFragment", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // When the fragment is no longer attached, the reply is dropped entirely,
                // including the handler message.
                if (isAdded()) {
                    Logger2.debug("PhoneLoginFragment", "sendphonePasswordCode onResponse jsonObject = " + jsonObject);
                    if (jsonObject != null) {
                        // The reply is parsed before isLoggedIn is checked, so success depends on
                        // what the parsed data leaves in UserSession. A null reply, or a parsed
                        // one that does not log in, falls through to message 2.
                        UserInfoParser.parseUserInfo(jsonObject);
                        UserSession.getInstance().setPayType(1);
                        //登录成功
                        if (UserSession.getInstance().isLoggedIn()) {
                            EventBus.getDefault().post(UserLoginEvent.USER_LOGIN);
                            // The login event is posted here before message 1 is sent. onMessage's
                            // code 1 does not post it again.
                            handler.sendEmptyMessage(1);
                            StatisticsManager.getInstance().reportLogin();
                            return;
                        }
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded()) {
                    Logger2.debug("PhoneLoginFragment", "sendphonePasswordCode onErrorResponse = " + volleyError.getMessage());
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Type "2" comes from the QQ profile path and type "3" from the Weibo path, and they set login
     * source 3 and 4. Any other type leaves the source unchanged. The Weibo path passes false
     * because getSinaUserInfo has already opened the dialog. These callbacks do not check isAdded;
     * onMessage does.
     */
    private void doThirdLogin(final String type, final String uid, final String name, final String userIcon, final String rawInfo, boolean needShowProgress) {
        if (Logger2.isDebug()) {
            Logger2.debug("PhoneLoginFragment", "doThirdLogin source = " + type);
            Logger2.debug("PhoneLoginFragment", "doThirdLogin openid = " + uid);
            Logger2.debug("PhoneLoginFragment", "doThirdLogin nickName = " + name);
            Logger2.debug("PhoneLoginFragment", "doThirdLogin userIcon = " + userIcon);
        }
        if (needShowProgress) {
            showProgressDialog("");
        }
        UserApi.loginWithThirdParty(type, uid, name, userIcon, rawInfo, "ThirdLogin", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger2.debug("PhoneLoginFragment", "doThirdLogin jsonObject = " + jsonObject);
                UserInfoParser.parseUserInfo(jsonObject);
                if ("2".equals(type)) {
                    UserSession.getInstance().setLoginSource(3);
                } else if ("3".equals(type)) {
                    UserSession.getInstance().setLoginSource(4);
                }
                if (UserSession.getInstance().isLoggedIn()) {
                    // The platform avatar is pushed to the server only when the user sign is empty
                    // or equals the stored mobile number, ignoring case. The null listener means
                    // the outcome of that update is not observed.
                    if (TextUtils.isEmpty(UserSession.getInstance().getUserSign())||
                            ( !TextUtils.isEmpty(UserSession.getInstance().getUserMobile())&&
                                    UserSession.getInstance().getUserMobile().equalsIgnoreCase(UserSession.getInstance().getUserSign()))){
                        UserApi.updateThirdLoginIcon(AppContext.getContext(),UserSession.getInstance().getUserId(), userIcon, null);
                    }
                    // Message 3 posts the login event and finishes the activity. Message 4 only
                    // closes the dialog.
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Each third-party icon gets a click listener only when ThirdPartyConfig enables it; otherwise
     * it is hidden. That keeps the QQ and Weibo handlers from running without their SDK objects.
     * backVisible must already be read from the arguments, which onCreateView does before calling
     * this.
     */
    private void initViews() {
        backIcon = (ImageView) rootView.findViewById(R.id.icon_action_back);
        closeIcon = (ImageView) rootView.findViewById(R.id.icon_action_close);
        accountInput = (ErrorTipEdittext) rootView.findViewById(R.id.account_num_input_et);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.phone_password_layout);
        passwordInput = (ErrorTipEdittext) rootView.findViewById(R.id.account_password_input_et);
        findPasswordText = (TextView) rootView.findViewById(R.id.account_find_password);
        loginButton = (TextView) rootView.findViewById(R.id.user_phone_login_tx);
        loginTip = (TextView) rootView.findViewById(R.id.user_phone_account_login_tip);
        weixinIcon = (ImageView) rootView.findViewById(R.id.third_login_weixin);
        qqIcon = (ImageView) rootView.findViewById(R.id.third_login_qq);
        sinaIcon = (ImageView) rootView.findViewById(R.id.third_login_sina);
        if (ThirdPartyConfig.isSinaOpen()) {
            sinaIcon.setVisibility(View.VISIBLE);
            sinaIcon.setOnClickListener(this);
        } else {
            sinaIcon.setVisibility(View.GONE);
        }
        if (ThirdPartyConfig.isQqOpen()) {
            qqIcon.setVisibility(View.VISIBLE);
            qqIcon.setOnClickListener(this);
        } else {
            qqIcon.setVisibility(View.GONE);
        }
        if (ThirdPartyConfig.isWechatOpen()) {
            weixinIcon.setVisibility(View.VISIBLE);
            weixinIcon.setOnClickListener(this);
        } else {
            weixinIcon.setVisibility(View.GONE);
        }
        backIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
        loginTip.setOnClickListener(this);
        backIcon.setVisibility(backVisible?View.VISIBLE:View.GONE);
        accountInput.setTextChangeListener(phoneWatcher);
        passwordInput.setTextChangeListener(passwordWatcher);
        accountInput.focusInput();
        passwordLayout.setActivated(true);
    }

    /**
     * Checks that the app is installed and supports the API, each with its own toast, then sends
     * an auth request with the userinfo scope. Nothing in this class handles the reply. After
     * sending, it records login type 2, may open the account screen, and finishes the activity.
     */
    private void loginWithWeixin() {
        IWXAPI weixinApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        weixinApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!weixinApi.isWXAppInstalled()) {
            ToastManager.getInstance().show(R.string.weixin_dialog_msg_no_weixin_app);
        } else {
            if (!weixinApi.isWXAppSupportAPI()) {
                Toast.makeText(context, "请更新您的微信版本", Toast.LENGTH_LONG).show();
            } else {
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "demoapp";
                weixinApi.sendReq(req);
                LoginHelper.recordLoginType(2);
                if (goAccountMgrNext && UserSession.getInstance().isLoggedIn()) {
                    MineBaseActivity.startWithType(getContext(), 8);
                }
                activity.finish();
            }
        }

    }

    /**
     * Chooses among three cases. With no valid session, it starts a client login and clears the
     * flag. With a valid session from a server-side login (flag true), it logs out and logs in
     * again. With a valid session from a client login (flag false), it fetches the profile
     * directly.
     */
    private void loginWithQq() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", qqListener);
            loginFlag = false;
        } else {
            if (loginFlag) {
                mTencent.logout(activity);
                mTencent.login(this, "all", qqListener);
                loginFlag = false;
            } else {
                fetchQqUserInfo();
            }
        }
    }

    /**
     * Mirrors loginWithQq using loginServerSide. With no session, it starts a server-side login
     * and sets the flag. A session from a client login is logged out and restarted server-side. A
     * session from a server-side login clears the flag and fetches the profile.
     */
    private void loginWithQqFallback() {
        if (!mTencent.isSessionValid()) {
            mTencent.loginServerSide(this, "all", qqListener);
            loginFlag = true;
        }else{
            if (!loginFlag){
                mTencent.logout(context);
                mTencent.loginServerSide(this, "all", qqListener);
                loginFlag = true;
            }else{
                loginFlag = false;
                fetchQqUserInfo();
            }
        }
    }

    /**
     * Builds a UserInfo from the current QQ token and requests the profile. On completion, it
     * takes nickname and figureurl_qq_2 from the reply, uses mTencent's openId as the uid, and
     * calls doThirdLogin with type "2", the raw JSON, and a progress dialog.
     */
    final void fetchQqUserInfo(){
        // Does nothing when QQ is disabled (mTencent is null) or mTencent.isSessionValid() is false. Errors and
        // cancellation of the profile request show nothing.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (Logger2.isDebug()) {
                        Logger2.debug("PhoneLoginFragment", "onComplete response = " + response);
                    }
                    JSONObject json = (JSONObject) response;
                    if (json != null) {
                        String nickName = json.optString("nickname");
                        String userIcon = json.optString("figureurl_qq_2");
                        String openId = mTencent.getOpenId();
                        doThirdLogin("2", openId, nickName, userIcon, json.toString(), true);
                    }
                }

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onCancel() {

                }
            };
            qqUserInfo = new UserInfo(activity, mTencent.getQQToken());
            qqUserInfo.getUserInfo(listener);
        }
    }

    /**
     * 初始化微博授权认证对象
     */
    private void initWeiboAuth() {
        // The SsoHandler built here drives Weibo authorization and only gets its result when
        // onActivityResult forwards it. A previously saved token is loaded into mAuthToken.
        mWeiboAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(activity, mWeiboAuthInfo);
        mAuthToken = UserLogoutHelper.readWeiboToken(activity);
    }

    /**
     * Expects a non-null mAuthToken; WeiboAuthCallback calls this only after the token is valid.
     * The token and uid go into the user-show URL as query parameters. From the reply, screen_name
     * and avatar_large become the name and icon, and the uid comes from the token. A JSON parse
     * failure or a network error sends message 5, which only closes the dialog.
     */
    private void getSinaUserInfo(boolean showResultInToast) {
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAuthToken.getExpiresTime()));
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        String message = String.format(format, mAuthToken.getToken(), date);
        if (showResultInToast) {
            message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
        }
        if (Logger2.isDebug()) {
            Logger2.debug("PhoneLoginFragment", "uid = " + mAuthToken.getUid());
        }
        String token = mAuthToken.getToken();
        String uid = mAuthToken.getUid();
        showProgressDialog("");
        String url = ApiUrls.weiboUserShowUrl + "?access_token=" + token + "&uid=" + uid;
        UserApi.fetchUrl(url, "sina", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Logger2.isDebug()) {
                    Logger2.debug("PhoneLoginFragment", "getSinaUserInfoAction onResponse = " + response);
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String openId = mAuthToken.getUid();
                        String userName = jObj.optString("screen_name");
                        String userIcon = jObj.optString("avatar_large");
                        doThirdLogin("3", openId, userName, userIcon, response, false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(5);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (Logger2.isDebug()) {
                    Logger2.debug("PhoneLoginFragment", "onErrorResponse = " + volleyError.getMessage());
                }
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Rejects a null or empty JSON response with a failure toast. Otherwise it shows a success
     * toast and calls onLoginSuccess, which does nothing here and is overridden by
     * TencentLoginCallbackImpl.
     */
    class TencentLoginCallback implements IUiListener {
        @Override
        public void onCancel() {
            ToastManager.getInstance().show("取消授权");
            // Clearing the flag on cancel stops a cancelled server-side login from counting as a
            // completed one on the next QQ click.
            if (loginFlag) loginFlag = false;
        }

        @Override
        public void onError(UiError error) {
            ToastManager.getInstance().show(error.errorDetail);
        }

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                ToastManager.getInstance().show("登录失败");
                return;
            }
            JSONObject json = (JSONObject) response;
            if (json != null && json.length() == 0) {
                ToastManager.getInstance().show("登录失败");
                return;
            }
            ToastManager.getInstance().show("登录成功");
            onLoginSuccess((JSONObject) response);
        }

        protected void onLoginSuccess(JSONObject object) {

        }
    }

    /**
     * Parses the token from the result bundle. A valid token starts the profile fetch and is saved
     * through UserLogoutHelper. An invalid token shows a failure toast, with the returned code
     * added when there is one.
     */
    class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAuthToken = Oauth2AccessToken.parseAccessToken(values);
            mAuthToken.getPhoneNum();
            if (mAuthToken.isSessionValid()) {
                getSinaUserInfo(false);
                UserLogoutHelper.saveWeiboToken(activity, mAuthToken);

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
     * Message codes sent by the callbacks above: 1 phone success, 2 phone failure, 3 third-party
     * success, 4 third-party failure, 5 Weibo profile failure. Every code closes the progress
     * dialog. Nothing runs once the fragment is detached.
     */
    @Override
    protected void onMessage(Message msg) {
        if (isAdded()) {
            // Focus moves off the account field and the keyboard is hidden before the activity
            // finishes.
            if (msg.what == 1) {
                dismissProgressDialog();
                accountInput.clearInputFocus();
                passwordInput.focusInput();
                KeyboardUtils.hideSoftInput(passwordInput);
                if (goAccountMgrNext && UserSession.getInstance().isLoggedIn()) {
                    MineBaseActivity.startWithType(getContext(), 8);
                }
                activity.finish();
            } else if (msg.what == 2) {
                dismissProgressDialog();
                if (!NetWorkTypeUtils.isNetworkAvailable(getContext())){
                    passwordInput.setError(getString(R.string.kg_common_network_error));
                    passwordLayout.setActivated(false);
                }else {
                    final String userCover = UserSession.getInstance().getUserCover();
                    if ("U0030".equals(userCover)) {
                        DialogHelper.show(activity, getString(R.string.kg_user_phone_no_register_tip),
                                getString(R.string.common_dialog_confirm), getString(R.string.common_dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("INPUT_PHONE_NUM", phoneNum);
                                        activity.setContentFragment(PhoneLoginFragment.class, "phone_login_fragment", bundle);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    } else if ("U0031".equals(userCover)) {
                        passwordInput.setError(UserSession.getInstance().getUserBackground());
                        passwordLayout.setActivated(false);
                        passwordInput.focusInput();
                    } else {
                        passwordInput.setError(getString(R.string.kg_user_phone_password_error_tip));
                        passwordLayout.setActivated(false);
                        passwordInput.focusInput();
                    }
                }
            } else if (msg.what == 3) {
                dismissProgressDialog();
                // Only the third-party path posts the login event here; the phone path posted it
                // before sending message 1.
                EventBus.getDefault().post(UserLoginEvent.USER_LOGIN);
                if (goAccountMgrNext && UserSession.getInstance().isLoggedIn()) {
                    MineBaseActivity.startWithType(getContext(), 8);
                }
                activity.finish();
            } else if (msg.what == 4) {
                dismissProgressDialog();
            } else if (msg.what == 5) {
                dismissProgressDialog();
            }
        }
    }

    /**
     * getString throws when access_token, expires_in or openid is missing, and the empty catch
     * swallows it. If any of the three values is empty, mTencent is left unchanged.
     */
    public void saveQqToken(JSONObject jsonObject) {
        try {
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(accessToken) &&
                    !TextUtils.isEmpty(expires) &&
                    !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(accessToken, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {

        }

    }

    class TencentLoginCallbackImpl extends TencentLoginCallback {

        @Override
        protected void onLoginSuccess(JSONObject object) {
            // The token must be stored first, because fetchQqUserInfo checks isSessionValid and
            // builds UserInfo from that token.
            saveQqToken(object);
            fetchQqUserInfo();
        }
    }

    //qq登录操作返回回调
    TencentLoginCallbackImpl qqListener = new TencentLoginCallbackImpl();


    /**
     * Returns false for every press; this fragment adds no back-key behaviour of its own.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The context and activity are reassigned, and the QQ and Weibo objects rebuilt, on every
     * call. The layout, argument reading and initViews run only the first time, because rootView
     * is kept and returned again. The cast throws ClassCastException if the host is not a
     * UserMainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = (UserMainActivity) getActivity();

        if (ThirdPartyConfig.isQqOpen()) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
        if (ThirdPartyConfig.isSinaOpen()) {
            initWeiboAuth();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kg_v1_user_account_login_fragment, container, false);
            Bundle args = getArguments();
            if (args != null) {
                backVisible = args.getBoolean("ACTION_VIEW_VISIBLE", true);
                goAccountMgrNext = args.getBoolean("ACTION_GO_ACCOUNT_MGR_NEXT", false);
            }
            initViews();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id1 = v.getId();
        if (id1 == R.id.icon_action_back) {
            KeyboardUtils.hideSoftInput(accountInput);
            KeyboardUtils.hideSoftInput(passwordInput);
            activity.onBackPressed();
        } else if (id1 == R.id.icon_action_close) {
            KeyboardUtils.hideSoftInput(accountInput);
            KeyboardUtils.hideSoftInput(passwordInput);
            getActivity().finish();
        } else if (id1 == R.id.account_find_password) {
            accountInput.clearInputFocus();
            passwordInput.clearInputFocus();
            findPasswordText.requestFocus();
            phoneNum = accountInput.getText();
            Bundle params = new Bundle();
            params.putString("INPUT_PHONE_NUM", phoneNum);
            activity.setContentFragment(FindPasswordFragment.class, "account_find_password_fragment", params);
        } else if (id1 == R.id.user_phone_login_tx) {
            // The login way is reported on every click, but the request is sent only when both
            // watchers have marked the input valid.
            StatisticsManager.getInstance().reportLoginWay(2);
            if (passwordValid && phoneValid) {
                phoneNum = accountInput.getText();
                String password = passwordInput.getText();
                loginWithPhone(phoneNum, password);
            }
        } else if (id1 == R.id.user_phone_account_login_tip) {
            // A visible back icon means there is a screen to return to. Otherwise
            // PhoneLoginFragment replaces this one and keeps the goAccountMgrNext choice.
            if (backVisible) {
                activity.onBackPressed();
            } else {
                Bundle params = new Bundle();
                params.putBoolean("ACTION_GO_ACCOUNT_MGR_NEXT", goAccountMgrNext);
                activity.setContentFragment(PhoneLoginFragment.class, "phone_login_fragment", params);
            }
        } else if (id1 == R.id.third_login_weixin) {
            loginWithWeixin();
            StatisticsManager.getInstance().reportLoginWay(3);
        }else if (id1 == R.id.third_login_qq) {
            // A true result from g.b runs loginWithQq. A false result, or any exception from the
            // check, runs loginWithQqFallback.
            try {
                if (g.b(activity)) {
                    loginWithQq();
                }else{
                    loginWithQqFallback();
                }
            }catch(Exception e){
                loginWithQqFallback();
            }

            StatisticsManager.getInstance().reportLoginWay(4);
        }else if (id1 == R.id.third_login_sina) {
            StatisticsManager.getInstance().reportLoginWay(5);
            // mSsoHandler is null when Weibo is disabled, and then the icon has no click listener
            // anyway.
            if (mSsoHandler != null) {
                mSsoHandler.authorize(new WeiboAuthCallback());
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info("PhoneLoginFragment", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes go to the Tencent SDK, which delivers them to qqListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        // SSO 授权回调
        if (mSsoHandler != null) {
            // Every result reaches the Weibo handler while it exists, so it can pick out its own
            // SSO result.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
