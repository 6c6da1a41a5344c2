/*
 * Builds the "mine" tab, which shows either a login panel or the signed-in user's avatar, nickname
 * and info, plus entry rows that open other screens. The visible panel follows UserSession:
 * onCreate, onResume, EventBus account events and handleMessageImpl rebuild mCurrentUser from the
 * session and switch the panel. QQ, Sina Weibo and WeChat logins each get a profile from the
 * platform and pass it to doThirdLogin. doThirdLogin posts a success or failure code to
 * mWorkerHandler, and handleMessageImpl closes the shared progress dialog and refreshes the view.
 */
package com.kg.v1.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mirovex.analytics.Analytics;
import com.mirovex.v1.app.AppContext;
import com.mirovex.v1.model.UserDetails;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.helper.AppHelper;
import com.kg.v1.base.AbsMainTabFragment;
import com.kg.v1.eventbus.UserAccountChangedEvent;
import com.kg.v1.eventbus.UserLoginEvent;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ThirdPartyConfig;
import com.kg.v1.toast.ToastManager;
import com.kg.v1.user.UserLogoutHelper;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.api.UserApi;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.user.utils.UserInfoParser;
import com.kg.v1.view.Tips;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.g;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.briledex.v1.callback.CommandListener;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.view.AbsClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Tips.TipCallback and CommandListener with empty bodies (onRequestRetry,
 * onRequestJump, cmd), so those callbacks have no effect on this screen.
 */
public class MineHomeFragment extends AbsMainTabFragment implements Tips.TipCallback, CommandListener {

    private static final int BLUR = 15;

    private final static String TAG = "MineHomeFragment";

    protected View                         mRootView;

    protected Tips                         mTips;

    private ImageView mUserLogo;

    private TextView mVideosTxt;

    private TextView mNoticeTxt;

    private TextView mHistoryTxt;

    private TextView mFavoritesTxt;

    private TextView mSettingTxt;

    private TextView mFeedbackTxt;

    private TextView mUserInfo;

    private TextView mUserNick;

    // 登录方式：手机、qq、wechart、sina
    private ImageView mLoginPhone;

    private ImageView mLoginQQ;

    private ImageView mLoginWeChart;

    private ImageView mLoginSina;

    /**
     * Set from the stored token when Sina is initialised and replaced by each Sina authorisation
     * result; updateTokenView reads its expiry, token and uid.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * Holds the user shown in the logged-in panel; onResume compares whether it is null with
     * UserSession.isLoggedIn() to detect logins and logouts made elsewhere.
     */
    private UserDetails mCurrentUser;

    /**
     * Set when the videos row is tapped while logged out; onResume reads it after a later login to
     * open the same target screen, then clears it.
     */
    private boolean isLoginToUpload = false;

    private LinearLayout mUserLoginContent;

    private LinearLayout mUserInfoContent;

    private TextView mVideoCacheNumTxt;

    private View mVideoCacheView;

    /**
     * One spacer view shared by the QQ, WeChat and Sina checks in initView; each check sets its
     * visibility, so the Sina check, which runs last, decides what stays.
     */
    private View mUserLoginSineLeftPadding;

    /**
     * Time of the last accepted click in Listener, used to drop taps that arrive within 200 ms of
     * it.
     */
    private long lastClickTime;

    /**
     * needTitleNav, showLoading, tipShouldCover and getTitleResId are hooks read by onCreateView;
     * with these values no title bar or Tips view is set up.
     */
    protected boolean needTitleNav(){
        return false;
    }

    protected boolean showLoading(){
        return false;
    }

    protected boolean tipShouldCover(){return false;}

    protected int getTitleResId(){
        return R.string.app_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user model is built before any view exists, so the first initView call already finds
        // mCurrentUser when the session is logged in.
        super.onCreate(savedInstanceState);
        if (UserSession.getInstance().isLoggedIn()) {
            initUserInfo();
        }else{
            mCurrentUser = null;
        }

        // The Sina handler and Tencent instance are only created when the matching platform is
        // enabled; the click branches in Listener check mSsoHandler for null but use mTencent
        // directly.
        if (ThirdPartyConfig.isSinaOpen()){
            // 初始化新浪微博信息
            initSinaWeibo();
        }
        if (ThirdPartyConfig.isQqOpen()){
            // 实例化 Tencent 对象
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getContext());
        }
        // Paired with unregister in onDestroy; between the two calls onUserAccountInfoChanged
        // receives UserAccountChangedEvent posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in mRootView, so when the view is recreated the same tree is
        // returned and initView, with its listener wiring, runs only once per fragment instance.
        if(mRootView == null){
            // Inflating with a null parent means the layout is not attached here; the fragment
            // framework adds the returned view to the container.
            mRootView = View.inflate(getContext(), getContentLayoutResID(), null);
            if(showLoading()){
                mTips = (Tips)mRootView.findViewById(R.id.tips);
                if(tipShouldCover()){
                    mTips.setStyle(true);
                }
                mTips.setTipCallback(this);
            }else{
                // With showLoading() false, mTips is only non-null if a subclass set it earlier,
                // so on this class the branch does nothing.
                if(mTips != null){
                    mTips.showTip(Tips.TipType.HideTip);
                }
            }

            if(needTitleNav()){
                mRootView.findViewById(R.id.title_back_img).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
                if(getTitleResId() > 0){
                    TextView title = (TextView) mRootView.findViewById(R.id.title);
                    title.setText(getTitleResId());
                }
            }
            initView(mRootView);
        }
        return mRootView;
    }

    protected int getContentLayoutResID() {
        return R.layout.kg_mine_home_ui;
    }


    /**
     * Finds every row and login icon, hides the video cache and UGC rows when AppHelper turns
     * those features off, attaches one shared Listener, and picks the logged-in or logged-out
     * panel from the session.
     */
    protected void initView(View view) {
        mUserLogo = (ImageView)view.findViewById(R.id.user_logo);
        mVideosTxt = (TextView)view.findViewById(R.id.videos_txt);
        mNoticeTxt = (TextView)view.findViewById(R.id.notice_txt);
        mHistoryTxt = (TextView)view.findViewById(R.id.history_txt);
        mFavoritesTxt = (TextView)view.findViewById(R.id.favorites_txt);
        mSettingTxt = (TextView)view.findViewById(R.id.setting_txt);
        mFeedbackTxt = (TextView)view.findViewById(R.id.feedback_txt);
        mUserInfo = (TextView)view.findViewById(R.id.user_info);
        mUserNick = (TextView)view.findViewById(R.id.user_nick_name);
        mUserLoginContent = (LinearLayout) view.findViewById(R.id.user_login_content);
        mUserInfoContent = (LinearLayout) view.findViewById(R.id.user_info_content);
        mLoginPhone = (ImageView)view.findViewById(R.id.mine_login_phone);
        mLoginQQ = (ImageView)view.findViewById(R.id.mine_login_qq);
        mLoginSina = (ImageView)view.findViewById(R.id.mine_login_sina);
        mLoginWeChart = (ImageView)view.findViewById(R.id.mine_login_wechart);
        mUserLoginSineLeftPadding = view.findViewById(R.id.mine_login_sina_left);

        mVideoCacheNumTxt = (TextView)view.findViewById(R.id.video_cache_total_txt);
        mVideoCacheView = view.findViewById(R.id.video_cache_view);

        // A single Listener instance serves every row, so the 200 ms tap filter in it applies
        // across all rows, not per row.
        Listener listener = new Listener();
        if(AppHelper.isVideoCacheEnabled()){
            mVideoCacheView.setOnClickListener(listener);
        }else{
            mVideoCacheView.setVisibility(View.GONE);
        }

        if(AppHelper.isUgcEnabled()){
            mVideosTxt.setOnClickListener(listener);
        }else{
            mVideosTxt.setVisibility(View.GONE);
        }
        mUserLogo.setOnClickListener(listener);
        mNoticeTxt.setOnClickListener(listener);
        mHistoryTxt.setOnClickListener(listener);
        mFavoritesTxt.setOnClickListener(listener);
        mSettingTxt.setOnClickListener(listener);
        mFeedbackTxt.setOnClickListener(listener);
        mLoginPhone.setOnClickListener(listener);
        mUserInfo.setOnClickListener(listener);
        mUserNick.setOnClickListener(listener);
        // Picks the initial panel. If mCurrentUser is still null here, updateLoginView changes
        // nothing, and the panel stays as the layout defines it.
        if (UserSession.getInstance().isLoggedIn()) {
            updateLoginView();
        } else {
            updateUnloginView();
        }
        // With QQ and WeChat enabled but Sina disabled, the spacer is set VISIBLE twice and then
        // GONE by the Sina branch, so it ends up hidden.
        if (ThirdPartyConfig.isQqOpen()){
            mLoginQQ.setVisibility(View.VISIBLE);
            mLoginQQ.setOnClickListener(listener);
            mUserLoginSineLeftPadding.setVisibility(View.VISIBLE);
        } else {
            mLoginQQ.setVisibility(View.GONE);
            mUserLoginSineLeftPadding.setVisibility(View.GONE);
        }
        if (ThirdPartyConfig.isWechatOpen()) {
            mLoginWeChart.setVisibility(View.VISIBLE);
            mLoginWeChart.setOnClickListener(listener);
            mUserLoginSineLeftPadding.setVisibility(View.VISIBLE);
        } else {
            mLoginWeChart.setVisibility(View.GONE);
            mUserLoginSineLeftPadding.setVisibility(View.GONE);
        }
        if (ThirdPartyConfig.isSinaOpen()){
            mLoginSina.setVisibility(View.VISIBLE);
            mLoginSina.setOnClickListener(listener);
            mUserLoginSineLeftPadding.setVisibility(View.VISIBLE);
        } else {
            mLoginSina.setVisibility(View.GONE);
            mUserLoginSineLeftPadding.setVisibility(View.GONE);
        }
    }

    /**更新视图*/
    private void updateLoginView(){
        // Does nothing when no user model exists, which is why callers run initUserInfo first.
        if(mCurrentUser != null){
            // displayImage places the avatar into mUserLogo; the loadImage call below uses a
            // listener with empty callbacks, so its result is not used here.
            ImageLoader.getInstance().displayImage(mCurrentUser.getUserIcon(), mUserLogo, ImageOptions.getAvatarOptions());
            ImageLoader.getInstance().loadImage(mCurrentUser.getUserIcon(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });
            // The nickname passes through NumberFormatUtil.format before display, and the
            // signature text comes from initUserInfo (the phone number or a default string).
            mUserNick.setText(NumberFormatUtil.format(mCurrentUser.getNickName()));
            mUserInfo.setText(mCurrentUser.getSignature());

            // Only one of the two containers is visible at a time; updateUnloginView sets the
            // opposite pair.
            mUserLoginContent.setVisibility(View.GONE);
            mUserInfoContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the login container, hides the user panel and puts the default info text back; any
     * error, including OutOfMemoryError, is printed and ignored.
     */
    private void updateUnloginView(){
        try{
            try {
                mUserInfoContent.setVisibility(View.GONE);
                mUserLoginContent.setVisibility(View.VISIBLE);
                mUserInfo.setText(R.string.kg_user_info);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }finally {

        }
    }

    @Override
    public boolean onBackPressed(){
        return false;
    }

    @Override
    public void onRequestRetry() {

    }

    @Override
    public void onRequestJump() {

    }

    @Override
    public void onResume() {
        // All work, including super.onResume(), is skipped when the fragment is not attached.
        if (isAdded()) {
            super.onResume();
            AnalyticsHelper.onPageStart("mine");
            AnalyticsStub.onPageStart("mine");

            // Covers a login that finished on another screen: for example, if a phone login ran
            // through LoginHelper and the session is now logged in while mCurrentUser is null, the
            // model is rebuilt and the logged-in panel shown.
            if (mCurrentUser == null && UserSession.getInstance().isLoggedIn()) {
                initUserInfo();
                updateLoginView();

                // Only true if the login began from the videos row; the same screen that row opens
                // for logged-in users is then opened and the flag cleared.
                if (isLoginToUpload) {
                    Analytics.onEvent("login_from_my_video");
                    SimpleFragmentActivity.startFragmentActivity(getActivity(), 14);
                    isLoginToUpload = false;
                }
            } else if (mCurrentUser != null && !UserSession.getInstance().isLoggedIn()) {
                // The session logged out while this screen still showed a user, so the model is
                // dropped and the login panel restored.
                mCurrentUser = null;
                updateUnloginView();
            } else {
                // Refreshes the cache count on a resume with no login change; a count of 0 hides
                // the number, while 3 shows "3". The upload flag is also cleared, so a login
                // abandoned earlier does not open the upload screen later.
                if (mVideoCacheNumTxt != null) {
                    int videoCount = AppHelper.getVideoCacheCount();
                    mVideoCacheNumTxt.setText(String.valueOf(videoCount));
                    mVideoCacheNumTxt.setVisibility(videoCount > 0 ? View.VISIBLE : View.GONE);
                }
                isLoginToUpload = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd("mine");
        AnalyticsStub.onPageEnd("mine");
    }

    /**
     * Receives the MSG_ codes posted to mWorkerHandler by the login callbacks; messages that
     * arrive while the fragment is detached are ignored.
     */
    @Override
    protected void handleMessageImpl(Message message) {
        if (isAdded()) {
            // On success the login event is posted first and the user model is then rebuilt from
            // the session that doThirdLogin filled.
            if (message.what == MSG_QQ_SINA_LOGIN_SUCCESS) {
                dismissDialog();
                EventBus.getDefault().post(UserLoginEvent.USER_LOGIN);
                initUserInfo();
                updateLoginView();
            } else if (message.what == MSG_QQ_SINA_LOGIN_FAIL) {
                // Both failure codes only close the dialog; the panel stays as it was.
                dismissDialog();
            } else if (message.what == MSG_SINA_INFO_FAIL) {
                dismissDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes each tap by view id; the number given to startWithType or startFragmentActivity
     * selects the screen that opens.
     */
    private class Listener extends AbsClickListener {

        @Override
        public void onViewClick(View v) {
            // 防止快速重复点击
            if ((System.currentTimeMillis() - lastClickTime) < 200L) {
                return;
            }
            // The time is updated only for accepted taps: after a tap at 1000 ms, a tap at 1150 ms
            // is dropped and one at 1210 ms is accepted.
            lastClickTime = System.currentTimeMillis();

            int id = v.getId();
            if (id == R.id.videos_txt) {
                Analytics.onEvent("ugc_my_video_tab");
                // When logged out, the tap starts a login and sets isLoginToUpload so that
                // onResume can finish the navigation after the login.
                if (!UserSession.getInstance().isLoggedIn()) {
                    isLoginToUpload = true;
                    LoginHelper.startLogin(getActivity());
                } else {
                    SimpleFragmentActivity.startFragmentActivity(getActivity(), 14);
                }
            } else if (id == R.id.user_logo || id == R.id.user_info || id == R.id.user_nick_name) {
                MineBaseActivity.startWithType(getContext(), 8);
            } else if (id == R.id.notice_txt) {
                MineBaseActivity.startWithType(getContext(), 9);
            } else if (id == R.id.history_txt) {
                // 跳转历史视频界面
                SimpleFragmentActivity.startFragmentActivity(getActivity(), 7);
            } else if (id == R.id.favorites_txt) {
                // 跳转收藏界面
                SimpleFragmentActivity.startFragmentActivity(getActivity(), 6);
            } else if (id == R.id.setting_txt) {
                // 跳转配置界面
                MineBaseActivity.startWithType(getContext(), 5);
            } else if (id == R.id.feedback_txt) {
                // 反馈
                MineBaseActivity.startWithType(getContext(), 6);
            } else if (id == R.id.video_cache_view) {
                // 缓存
                SimpleFragmentActivity.startFragmentActivity(getActivity(), 12);
            } else if (id == R.id.mine_login_phone) {
                LoginHelper.startLoginWithType(getActivity(), 1);
                StatisticsManager.getInstance().reportLoginClick();
            } else if (id == R.id.mine_login_qq) {
                        // Uses doQQLogin when g.b returns true; when it returns false or throws,
                        // the server-side flow in onServerSideLogin runs instead. The login-way
                        // report is sent on every path.
                        try {
                            boolean is = g.b(getContext());
                            if (is) {
                                doQQLogin();
                            } else {
                                onServerSideLogin();
                            }
                        } catch (Exception e) {
                            onServerSideLogin();
                        }
                    StatisticsManager.getInstance().reportLoginWay(4);
            } else if (id == R.id.mine_login_sina) {

                    // mSsoHandler stays null when Sina is disabled or initSinaWeibo failed, and
                    // then only the statistics report is sent.
                    if (mSsoHandler != null) {
                        mSsoHandler.authorize(new SinaAuthListener());
                    }
                    StatisticsManager.getInstance().reportLoginWay(5);
            } else if (id == R.id.mine_login_wechart) {
                    // doWeiXinLogin only sends the request; this class does not handle the WeChat
                    // reply.
                    doWeiXinLogin();
                    StatisticsManager.getInstance().reportLoginWay(3);
            }
        }
    }

    /**-----------------------------新浪登录------------------------------*/
    /** Auth2.0 认证类实例 */
    private AuthInfo mAuthInfo;

    /**
     * The three codes are distinct values that handleMessageImpl matches against message.what.
     */
    private static final int MSG_SINA_INFO_FAIL = 0x0210003;
    private static final int MSG_QQ_SINA_LOGIN_SUCCESS = 0x0210001;
    private static final int MSG_QQ_SINA_LOGIN_FAIL = 0x0210002;

    /** SSO 授权认证实例 */
    private SsoHandler mSsoHandler;

    /**
     * Creates the Sina auth config and SSO handler and loads any saved Weibo token; an exception
     * leaves mSsoHandler null, which disables the Sina button's action.
     */
    private void initSinaWeibo() {
        try{
            mAuthInfo = new AuthInfo(getContext(), "YOUR_SINA_APP_KEY","https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog," + "invitation_write");
            mSsoHandler = new SsoHandler(getActivity(),mAuthInfo);
            // The saved token is only stored in mAccessToken here; updateTokenView runs only after
            // a fresh authorisation.
            mAccessToken = UserLogoutHelper.readWeiboToken(getContext());
        }catch (Exception e){
        }
    }

    /**
     * 新浪登录有回调
     */
    class SinaAuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The new token replaces any one loaded at startup before its validity is checked.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // A valid session is saved with saveWeiboToken, and updateTokenView starts the profile
            // fetch and third-party login.
            if (mAccessToken.isSessionValid()) {
                updateTokenView(false);
                // 保存 Token
                UserLogoutHelper.saveWeiboToken(getContext(), mAccessToken);
                ToastManager.getInstance().show(R.string.weibosdk_demo_toast_auth_success);
            } else {
                // An invalid session shows the failure text, with the returned "code" value added
                // on a new line when present.
                String code = values.getString("code");
                String message = getResources().getString(R.string.weibosdk_demo_toast_auth_failed);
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
     * 更新 Token、登录用户信息
     *
     * @param hasExisted
     *            判断 Token 是否已经存在
     */
    private void updateTokenView(boolean hasExisted) {
        // Does nothing when detached. Otherwise it builds a debug log line, shows the progress
        // dialog and requests the Weibo profile with the token and uid.
        if (isAdded()) {
            // Formats the token expiry, in epoch milliseconds, as local date and time for the log
            // message only.
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss");
            String date = format.format(new Date(mAccessToken
                    .getExpiresTime()));
            // 日志中不输出 Token 明文
            String format1 = String.format(
                    getResources().getString(
                            R.string.weibosdk_demo_token_to_string_format_1),
                    "***", date);

            String message;
            if (hasExisted)
                message = getResources().getString(
                        R.string.weibosdk_demo_token_has_existed)
                        + "\n" + format1;
            else
                message = format1;

            // The message (which masks the token as "***") and the uid are logged only in debug
            // builds.
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "message = " + message + "uid = "
                        + mAccessToken.getUid());
            }
            String token = mAccessToken.getToken();
            String uid = mAccessToken.getUid();

            // The dialog is opened here, not in doThirdLogin, because the Sina path calls
            // doThirdLogin with bshowLogin false.
            showLoginDialog("");

            UserApi.fetchUrl(ApiUrls.weiboUserShowUrl + "?access_token=" + token + "&uid=" + uid,
                    "sina", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (Logger2.isDebug()) {
                                Logger2.debug(TAG, "getSinaUserInfoAction onResponse = " + response);
                            }
                            // An empty body sends no message, so handleMessageImpl is not reached
                            // from this path.
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String uid = mAccessToken.getUid();
                                    String nick = jsonObject.optString("screen_name");
                                    String figureurl_1 = jsonObject.optString("avatar_large");
                                    // Source "3" makes doThirdLogin store login source 4; the
                                    // whole response body is passed on as the login params.
                                    doThirdLogin("3", uid, nick, figureurl_1, response,false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Bad JSON and network errors both post MSG_SINA_INFO_FAIL,
                                    // which only closes the dialog.
                                    mWorkerHandler.sendEmptyMessage(MSG_SINA_INFO_FAIL);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (Logger2.isDebug()) {
                                Logger2.debug(TAG, "updateTokenView onErrorResponse = " + volleyError.getMessage());
                            }
                            mWorkerHandler.sendEmptyMessage(MSG_SINA_INFO_FAIL);
                        }
                    });
        }
    }

    /**------------------------QQ登录---------------------------**/
    private Tencent mTencent;
    /**
     * Static, so it is shared by all instances of this fragment; it records whether the current
     * Tencent token came from the server-side flow, which decides whether the two login methods
     * log out before authorising.
     */
    private static boolean isServerSideLogin = false;

    /**
     * Checks the QQ response and hands a non-empty JSON object to the doComplete hook, which
     * loginListener overrides.
     */
    class QQAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null response and an empty JSON object both show the failure toast and stop before
            // doComplete.
            if (response == null) { //判断Json是否为空
                ToastManager.getInstance().show("登录失败");
                return;
            }
            // The cast assumes the SDK returns a JSONObject, so any other type throws
            // ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            //判断Json是否有内容
            if (jsonResponse != null && jsonResponse.length() == 0) {
                ToastManager.getInstance().show("登录失败");
                return;
            }
            ToastManager.getInstance().show("登录成功");
            doComplete((JSONObject) response);
        }

        /**
         * The base version only logs; loginListener overrides it to store the token and fetch the
         * profile.
         */
        protected void doComplete(JSONObject values) {
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "BaseUiListener doComplete");
            }

        }

        @Override
        public void onCancel() {
            ToastManager.getInstance().show("取消授权");
            // A cancel clears the server-side flag, so the next onServerSideLogin with a valid
            // session logs out and authorises again.
            if (isServerSideLogin) { // Server-Side 模式的登陆, 需要获取access token
                isServerSideLogin = false;
            }
        }

        @Override
        public void onError(UiError e) {
            ToastManager.getInstance().show(e.errorDetail);
        }
    }

    /**
     * 未安装qq客户端时使用 Server-Side 方式登录
     */
    private void onServerSideLogin() {
        // The branch taken depends on mTencent.isSessionValid() and isServerSideLogin. Every path either starts
        // an authorization through loginListener and records the mode in the flag, or resets the
        // flag and queries the profile directly.
        if (!mTencent.isSessionValid()) { // The QQ account is not online
            mTencent.loginServerSide(this, "all", loginListener);
            isServerSideLogin = true;
        } else {
            if (!isServerSideLogin) { // Use Server-Side account
                mTencent.logout(getContext());
                mTencent.loginServerSide(this, "all", loginListener);
                isServerSideLogin = true;
            } else { // The QQ account is online and already use Server-Side account's token 获取用户
                isServerSideLogin = false;
                updateUserInfo();
            }
        }
    }

    /**
     * 调用qq客户端授权登陆
     */
    private void doQQLogin() {
        // Same structure as onServerSideLogin, but authorizing through mTencent.login(...). The flag
        // ends up false on every path.
        if (!mTencent.isSessionValid()) { // if this is the first time login or is not online
            mTencent.login(this, "all", loginListener);
            isServerSideLogin = false;
        } else {
            if (isServerSideLogin) { // Switch ServerSideLogin to ClientSideLogin
                mTencent.logout(getContext());
                mTencent.login(this, "all", loginListener);
                isServerSideLogin = false;
            } else { // the QQ account use Client-Side
                updateUserInfo();
            }
        }
    }

    //登录的回调接口
    IUiListener loginListener = new QQAuthListener() {
        @Override
        protected void doComplete(JSONObject values) {
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "loginListener doComplete");
            }
            // The token and openid must be set on mTencent before updateUserInfo, which checks
            // isSessionValid and builds UserInfo from getQQToken.
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * 设置 openid 和 Token 信息。
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing, and the catch then leaves mTencent unchanged;
        // values are also skipped when any of the three is empty.
        try {
            String access_token = jsonObject.getString("access_token");
            String expires_in = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(access_token, expires_in);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    private UserInfo mInfo;

    // qq登录function
    final void updateUserInfo() {
        if (Logger2.isDebug()) {
            Logger2.debug(TAG, "mTencent updateUserInfo mTencent = " + mTencent);
        }
        // When mTencent is null or isSessionValid() is false, nothing is queried and no dialog is shown.
        if (mTencent != null && mTencent.isSessionValid()) {
            // Only onComplete moves the login forward; an error is logged in debug builds and a
            // cancel does nothing, so neither calls doThirdLogin.
            IUiListener userInfoListener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    if (Logger2.isDebug()) {
                        Logger2.debug(TAG, "mTencent onError e = " + e.errorMessage);
                    }
                }

                @Override
                public void onComplete(Object response) {
                    if (Logger2.isDebug()) {
                        Logger2.debug(TAG, "onComplete response = " + response);
                    }
                    // The openid comes from mTencent instead of the profile response, because that
                    // response is the profile data and the id was set by initOpenidAndToken.
                    JSONObject json = (JSONObject) response;
                    if (json != null) {
                        String openid = mTencent.getOpenId();
                        String nickname = json.optString("nickname");
                        String figureurl_1 = json.optString("figureurl_qq_2");
                        // Source "2" maps to login source 3 in doThirdLogin, and true asks it to
                        // show the progress dialog, since this path has not opened one.
                        doThirdLogin("2", openid, nickname, figureurl_1, json.toString(),true);
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            // Each call builds a new UserInfo from the current QQ token, and the object is stored
            // in mInfo.
            mInfo = new UserInfo(getContext(), mTencent.getQQToken());
            mInfo.getUserInfo(userInfoListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.info(TAG,"-->onActivityResult "+ requestCode + " resultCode=" + resultCode);
        // Only these two request codes go to the Tencent SDK, which reports through loginListener;
        // every result also goes to the Sina SSO handler when one exists.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private ProgressDialog dialog;

    private ProgressDialog showLoginDialog(String msg) {
        // Creates and shows a dialog only when none exists and a context is available; while one
        // exists it is returned as is and msg is ignored.
        if(dialog==null && getContext()!=null){
            dialog= new ProgressDialog(getContext());
            dialog.setIndeterminate(true);
            // An empty msg, as every caller here passes, falls back to the loading string.
            String showmsg = TextUtils.isEmpty(msg) ? getString(R.string.loading) : msg;
            dialog.setMessage(showmsg);
            dialog.show();
        }
        return dialog;
    }

    private void dismissDialog() {
        // The reference is cleared only when a showing dialog is dismissed, so the next
        // showLoginDialog builds a new dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 微信登录需要方法
     */
    private void doWeiXinLogin() {

        // Checks that WeChat is installed and that its API is supported, showing a toast for each
        // failure, before sending an OAuth request with the snsapi_userinfo scope.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID",false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean wxAppInstalled = api.isWXAppInstalled();
        if(!wxAppInstalled){//未安装微信
            ToastManager.getInstance().show(R.string.weixin_dialog_msg_no_weixin_app);
            return;
        }
        boolean wxAppSupportAPI = api.isWXAppSupportAPI();
        if(!wxAppSupportAPI){
            Toast.makeText(getContext(), "请更新您的微信版本", Toast.LENGTH_LONG).show();
            return;
        }
        // The state value is sent with the request and comes back in the WeChat reply, which this
        // class does not read.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "lanmeza";
        api.sendReq(req);
        // Called right after sendReq, before any reply; it changes nothing unless mCurrentUser is
        // already set.
        updateLoginView();
    }

    private void initUserInfo() {
        // Builds a new model from the current UserSession values each time, so earlier contents of
        // mCurrentUser are discarded.
        mCurrentUser = new UserDetails();
        mCurrentUser.setNickName(UserSession.getInstance().getUserAvatar());
        mCurrentUser.setUserIcon(UserSession.getInstance().getUserSign());
        mCurrentUser.setUserId(UserSession.getInstance().getUserToken());
        String phone = UserSession.getInstance().getUserPhone();
        // An empty phone shows the default info string; otherwise the phone number becomes the
        // signature.
        mCurrentUser.setSignature(TextUtils.isEmpty(phone)?getString(R.string.kg_user_info):phone);
    }

    /**只三方登录使用*/
    private void doThirdLogin(final String loginSource , final String openid, final String nickName, final String userIcon, final String params, boolean bshowLogin) {
        if (isAdded()) {
            if (Logger2.isDebug()) {
                Logger2.debug(TAG, "doThirdLogin source = " + loginSource);
                Logger2.debug(TAG, "doThirdLogin openid = " + openid);
                Logger2.debug(TAG, "doThirdLogin nickName = " + nickName);
                Logger2.debug(TAG, "doThirdLogin userIcon = " + userIcon);
            }
            // QQ passes true; Sina passes false because updateTokenView already opened the dialog,
            // and showLoginDialog would only return the existing one.
            if(bshowLogin) {
                showLoginDialog("");
            }
            // The server reply is parsed into UserSession first; the outcome is then judged only
            // from isLoggedIn(), not from the reply itself.
            UserApi.loginWithThirdParty(loginSource, openid, nickName, userIcon, params, "ThirdLogin", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    Logger2.debug(TAG, "doThirdLogin jsonObject = " + data);
                    UserInfoParser.parseUserInfo(data);
                    // Maps the string source to the session's login source: "2" becomes 3 and "3"
                    // becomes 4, and any other value leaves it unchanged.
                    if ("2".equals(loginSource)) {
                        // 腾讯
                        UserSession.getInstance().setLoginSource(3);
                    } else if ("3".equals(loginSource)) {
                        UserSession.getInstance().setLoginSource(4);
                    }
                    if (Logger2.isDebug()) {
                        Logger2.debug(TAG, "doThirdLoginAction userIcon == "
                                + UserSession.getInstance().getUserSign() + "  defaultIcon == "
                                + UserSession.getInstance().getUserMobile());
                    }
                    // Any path that reaches the logged-in branch ends in
                    // MSG_QQ_SINA_LOGIN_SUCCESS, even when the icon upload fails.
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserSession.getInstance().setSyncing(false);
                        // Success is posted at once when getUserSign is non-empty and differs from
                        // getUserMobile, ignoring case, or getUserMobile is empty; for example
                        // sign "a.png" with mobile "b.png" posts at once, but equal values or an
                        // empty sign upload userIcon first.
                        if (!TextUtils.isEmpty(UserSession.getInstance().getUserSign())
                                && (TextUtils.isEmpty(UserSession.getInstance().getUserMobile())
                                || !UserSession.getInstance().getUserMobile().equalsIgnoreCase(UserSession.getInstance().getUserSign()))) {
                            mWorkerHandler.sendEmptyMessage(MSG_QQ_SINA_LOGIN_SUCCESS);
                        } else {
                            // Uses the application context, since this upload's callbacks may run
                            // after the fragment has detached.
                            UserApi.updateThirdLoginIcon(AppContext.getContext(), UserSession.getInstance().getUserId(), userIcon, new UserApi.UploadCallback() {
                                @Override
                                public void onSuccess() {
                                    mWorkerHandler.sendEmptyMessage(MSG_QQ_SINA_LOGIN_SUCCESS);
                                }

                                @Override
                                public void onFailure() {
                                    Logger2.warn(TAG, "updateThirdLoginInfo onUploadFailed");
                                    mWorkerHandler.sendEmptyMessage(MSG_QQ_SINA_LOGIN_SUCCESS);
                                }
                            });
                        }
                    } else {
                        // A reply that leaves the session logged out is treated like a network
                        // error: handleMessageImpl only closes the dialog.
                        mWorkerHandler.sendEmptyMessage(MSG_QQ_SINA_LOGIN_FAIL);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (Logger2.isDebug()) {
                        Logger2.debug(TAG, "doThirdLoginAction onErrorResponse  " + volleyError.getMessage());
                    }
                    mWorkerHandler.sendEmptyMessage(MSG_QQ_SINA_LOGIN_FAIL);
                }
            });
        }
    }


    @Subscribe
    public void onUserAccountInfoChanged(UserAccountChangedEvent event) {
        // Only refreshes for a logged-in session; a logout is picked up by onResume instead.
        if (UserSession.getInstance().isLoggedIn()) {
            initUserInfo();
            updateLoginView();
        }
    }

    @Override
    public void cmd(int command, Object... object) {
    }

    /**
     * Returns the total size in bytes of the regular files below a directory, walking
     * subdirectories recursively.
     */
    public static long getFileSize(File file){
        long lengths = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, so such a
        // file argument gives 0, not its own length.
        if (files == null) {
            return lengths;
        }
        // For example, a directory holding a 10-byte file and a subdirectory with a 5-byte file
        // gives 10 + 5 = 15.
        for (File item_file : files){
            if (item_file.isDirectory()){
                lengths += getFileSize(item_file);
            }else{
                lengths += item_file.length();
            }
        }
        return lengths;
    }
}
