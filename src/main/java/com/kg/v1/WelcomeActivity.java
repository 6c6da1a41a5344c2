/*
 * Launch screen that decides where the app goes next. It may return a home-screen shortcut intent
 * to a CREATE_SHORTCUT request, show a downloaded startup ad with a countdown, preload
 * version-update images and pass them to AppUpdateIntroActivity, or continue to a deep-linked
 * video, a user page or MainActivity. onCreate requests either the ad or the update intro, then
 * posts a delayed message whose handler runs the shortcut check followed by enterMainFlow. The
 * flags adShowing, jumpedToWeb and updateIntroPending are shared by the network, image, timer and
 * click callbacks. enterMainFlow does nothing while any of them is set, so whichever path is still
 * active decides the exit. Once enterMainFlow proceeds, isNavigating makes late preload callbacks
 * stop.
 */
package com.kg.v1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveto.player.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ParamsStringRequest;
import com.briledex.v1.global.AppContext;
import com.mirovex.v1.util.ScreenSize;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.User;
import com.mirovex.v1.model.VideoInfo;
import com.daldevik.simpleplayer.DatabaseInitializer;
import com.daldevik.simpleplayer.PlayerApplication;
import com.kg.bridge.CallbackRegistry;
import com.kg.helper.AppHelper;
import com.kg.v1.base.BaseActivity;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.logic.InitGlobalConfiguration;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.logic.SilentGlobalConfiguration;
import com.kg.v1.statistics.StatisticsDeliver;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ActivityStateUtil;
import com.kg.v1.tools.ImagePreloader;
import com.kg.v1.tools.ShortcutHelper;
import com.kg.v1.user.UserSession;
import com.kg.v1.user.utils.LoginHelper;
import com.kg.v1.user.utils.UserInfoParser;
import com.kg.v1.view.TimingRingProgressView;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.kg.v1.webview.SimpleWebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.net.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app的入口页面
 * <p/>
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
        TimingRingProgressView.TimingProgressListener {
    /**
     * Scheme and host are picked once, when the class loads; onCreate accepts a deep link only
     * when both match exactly.
     */
    private static String appScheme = AppHelper.isAlternateApp() ? "miaokan" : "lanmeza";
    private static String hostName = AppHelper.isAlternateApp() ? "mk.web" : "kg.web";
    private static String videoPath = "/v";
    private static String topicPath = "/t";
    /**
     * Set from the vid query parameter of a matching /v link; when it is non-empty, enterMainFlow
     * takes the video branch.
     */
    private String vid;
    private Bitmap startupAdBitmap;
    /**
     * Set from the id query parameter of a matching /t link; it is used only when vid is empty.
     */
    private String userId;
    /**
     * Both come from the ad response and are sent with each ad view, close and click report.
     */
    private String adId;
    private String adType;
    /**
     * onCreate overwrites this with 2000 before anything reads it, and applyUpdateTipStrategy
     * raises it to 3000. It is read only when the posted runnable runs.
     */
    private int delayMillis = 800;
    private final int msgStartupTimeout = 15;
    /**
     * The only message value TimeoutHandler acts on (16); IntroLoadCallback removes it once intro
     * images are ready.
     */
    private final int msgStartupAd = 16;
    /**
     * True from the moment the ad views are wired until the countdown ends, the ring is clicked or
     * the ad is clicked; while it is true, enterMainFlow returns at once.
     */
    private boolean adShowing = false;
    /**
     * True while the ad's web page is open; it keeps onStop from finishing this screen and blocks
     * enterMainFlow until onActivityResult clears it.
     */
    private boolean jumpedToWeb = false;
    /**
     * Set when intro images finish preloading; it blocks enterMainFlow until openUpdateIntro
     * clears it.
     */
    private AtomicBoolean updateIntroPending = new AtomicBoolean(false);
    /**
     * Set by enterMainFlow so that preload callbacks arriving afterwards are ignored.
     */
    private AtomicBoolean isNavigating = new AtomicBoolean(false);
    private TimeoutHandler handler;

    /**
     * Holds the activity only weakly, so a queued message does not keep it reachable; a message
     * that arrives after the activity is gone does nothing.
     */
    private static class TimeoutHandler extends Handler {
        WeakReference<WelcomeActivity> activityRef;

        TimeoutHandler(WelcomeActivity welcomeActivity) {
            activityRef = new WeakReference<>(welcomeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity activity = activityRef.get();
            if (activity != null && msg.what == 16) {
                activity.proceedAfterShortcutCheck();
            }
        }
    }

    /**
     * Static, so it can run without this screen. The context and the image loader are set up only
     * when missing, while the database check and the two registrations run on every call.
     */
    public static void initSdkComponents(Context context) {
        if (!AppContext.hasContext() && context != null) {
            AppContext.setContext(context.getApplicationContext());
        }

        if (!ImageLoader.getInstance().isInited()) {
            PlayerApplication.intImageLoader();
        }

        DatabaseInitializer.checkDatabase();
        StatisticsDeliver.registerErrorListener();
        CallbackRegistry.getInstance().register();
    }

    /**
     * 解析全局启动广告栏信息
     */
    private void parseStartupAdData(String result) {
        // Continues only for code "A0000" with a data.ads object. Missing fields fall back through
        // opt* to 0 or "", and loadStartupAd then rejects an empty jumpUrl or a keepTime of 0. A
        // parse error is printed and no ad shows, so adShowing stays false and the timeout path
        // proceeds.
        try {
            Logger2.d("WelcomeActivity", "parseStartupAdData result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            String errorCode = jsonObject.optString("code");
            if ("A0000".equals(errorCode)) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONObject adData = dataObject.optJSONObject("ads");
                    if (adData != null) {
                        int ifSkip = adData.optInt("ifSkip");
                        String logo = adData.optString("logo");
                        String jumpUrl = adData.optString("jumpUrl");
                        int keepTime = adData.optInt("keepTime");
                        this.adId = adData.optString("adId");
                        this.adType = adData.optString("adType");
                        // Any nonzero ifSkip becomes true.
                        loadStartupAd(ifSkip == 0 ? false : true, logo, jumpUrl, keepTime);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @see ImagePreloader.PreloadCallback
     */
    private static class IntroLoadCallback
            implements ImagePreloader.PreloadCallback {

        WeakReference<WelcomeActivity> activityRef;
        ArrayList<String> introList;

        public IntroLoadCallback(ArrayList<String> introList, WelcomeActivity welcomeActivity) {
            this.activityRef = new WeakReference<>(welcomeActivity);
            this.introList = introList;
        }

        /**
         * Acts only while the activity is alive and enterMainFlow has not started. Setting
         * updateIntroPending first means a timeout message that still fires is turned away by
         * enterMainFlow; the queued message is then dropped and the intro opens with the same URL
         * list.
         */
        @Override
        public void onSuccess() {
            WelcomeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isNavigating.get()) {
                activity.updateIntroPending.set(true);
                activity.handler.removeMessages(activity.msgStartupAd);
                activity.openUpdateIntro(introList);
            }
        }

        /**
         * Clearing the flag leaves the scheduled timeout to move on as usual.
         */
        @Override
        public void onFailure() {
            WelcomeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isNavigating.get()) {
                activity.updateIntroPending.set(false);
            }
        }
    }

    /**
     * Preloads at the shorter screen side as width and the longer as height, that is, full-screen
     * portrait. prepare runs before preload in the chain.
     */
    private void loadIntroImages(ArrayList<String> imageUrls) {
        ImagePreloader.getInstance().setTargetWidth(ScreenSize.getMinSide())
                .setTargetHeight(ScreenSize.getMaxSide()).prepare().preload(imageUrls, new IntroLoadCallback(
                imageUrls, WelcomeActivity.this));
    }

    /**
     * keepTime is in seconds and the ring takes milliseconds, so 5 becomes 5000. Both the ring and
     * the image send clicks to onClick, and the image's tag carries the jump URL. adShowing is set
     * only after all views are wired, so an exception on the way leaves the ad treated as not
     * shown.
     */
    private void showStartupAdView(boolean ifSkip, Bitmap bitmap,
                                   String jumpUrl, int keepTime) {
        try {
            ViewStub startupViewStub = (ViewStub) findViewById(R.id.stub_startup_ad_view);
            if (startupViewStub != null) {
                RelativeLayout inflatedView = (RelativeLayout) startupViewStub.inflate();
                if (inflatedView != null) {
                    ImageView adView = (ImageView) inflatedView.
                            findViewById(R.id.iv_kg_startup_ad);
                    TimingRingProgressView timingView = (TimingRingProgressView)
                            inflatedView.findViewById(R.id.trp_startup_ad_countdown_view);
                    // A nonzero ifSkip hides the countdown ring; zero shows it.
                    timingView.setVisibility(ifSkip ? View.GONE : View.VISIBLE);
                    timingView.setTotalTime(keepTime * 1000);
                    timingView.setTimingProgressListener(this);
                    timingView.startTiming();
                    timingView.setOnClickListener(this);

                    // The alternate app crops the bitmap to fill the view; otherwise it is
                    // stretched to the view's bounds.
                    if (AppHelper.isAlternateApp()) {
                        adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }else{
                        adView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    adView.setImageBitmap(bitmap);
                    adView.setTag(jumpUrl);
                    adView.setOnClickListener(this);
                    adShowing = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载启动广告图片
     */
    private void loadStartupAd(final boolean ifSkip, String logo,
                               final String jumpUrl, final int keepTime) {
        // Without a jump URL or a positive display time no image is fetched and the ad never
        // shows.
        if (!TextUtils.isEmpty(jumpUrl) && keepTime > 0) {
            ImageLoader.getInstance().loadImage(logo, ImageOptions.getStartupAdOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (WelcomeActivity.this != null && !isFinishing()) {
                                // The bitmap is kept so onDestroy can recycle it. The layout is
                                // swapped to the startup page before showing, and the view report
                                // is sent only after the ad is on screen. If loading fails,
                                // nothing here runs and adShowing stays false.
                                startupAdBitmap = loadedImage;
                                setContentView(R.layout.kg_v1_startup_page);
                                showStartupAdView(ifSkip, loadedImage, jumpUrl, keepTime);
                                StatisticsManager.getInstance().reportStartupAdView(adId, adType);
                            }
                        }
                    });
        }
    }

    /**
     * One instance serves as both the success and the error listener, and requestTag chooses what
     * to do. A failed ad request clears adShowing, while a failed intro request is ignored.
     */
    private static class VolleyResponseListener
            implements Response.ErrorListener, Response.Listener<String> {
        WeakReference<WelcomeActivity> activityRef;

        public VolleyResponseListener(String tag, WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
            requestTag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                if (requestTag.equals("tag_request_startup_ad")) {
                    activity.adShowing = false;
                }
            }
        }

        @Override
        public void onResponse(String response) {
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                if (requestTag.equals("tag_request_startup_ad")) {
                    activity.parseStartupAdData(response);
                } else if (requestTag.equals("tag_request_version_update_intro")) {
                    activity.parseVersionUpdateIntro(response);
                }
            }
        }

        private String requestTag;
    }

    /**
     * Checks for the shortcut off the main thread, then creates it if needed and calls
     * enterMainFlow on the main thread.
     */
    private static class ShortcutCheckTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<WelcomeActivity> activityRef;

        public ShortcutCheckTask(WelcomeActivity welcomeActivity) {
            activityRef = new WeakReference<>(welcomeActivity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkShortcutExists(params);
        }

        @Override
        protected void onPostExecute(Boolean created) {
            showShortcutResult(created);
        }

        /**
         * Returns true when no shortcut with the app_name label is found, which is what
         * onPostExecute treats as "create one".
         */
        protected Boolean checkShortcutExists(Void... params) {
            return !ShortcutHelper.hasShortcut(AppContext.getContext(),
                    AppContext.getContext().getString(R.string.app_name));
        }

        /**
         * first_create_shortcut is set to false only when a shortcut is created here; if one
         * already exists the flag stays true and the check runs again on the next launch.
         * enterMainFlow is reached in both branches.
         */
        protected void showShortcutResult(Boolean created) {
            WelcomeActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (created) {
                    SettingsManager.getInstance().putBoolean("first_create_shortcut", false);
                    ShortcutHelper.createShortcut(activity, ShortcutHelper.getShortcutName(activity), R.mipmap.ic_launcher,
                            WelcomeActivity.class, null);
                    activity.enterMainFlow();
                } else {
                    activity.enterMainFlow();
                }
            }
        }
    }

    private void parseVersionUpdateIntro(String result) {
        // Needs code "A0000", msg "ok" and a non-empty data.imageUrls array. For example, three
        // entries become a three-item list handed to the preloader, and nothing more happens until
        // its callback. If any check fails, no intro is shown and the timeout path proceeds.
        try {
            JSONObject jsonObject = new JSONObject(result);
            ArrayList<String> introData = new ArrayList<>();
            if (jsonObject == null) return;
            String errorCode = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");
            if ("A0000".equals(errorCode) && "ok".equals(msg)) {
                JSONArray urlArray = jsonObject.optJSONObject("data")
                        .optJSONArray("imageUrls");
                if (urlArray == null || urlArray.length() <= 0) {
                    return;
                } else {
                    for (int i = 0, size = urlArray.length(); i < size; i++) {
                        String urlStr = urlArray.optString(i);
                        introData.add(urlStr);
                    }

                    loadIntroImages(introData);
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private void openUpdateIntro(ArrayList<String> introList) {
        if (this == null || isFinishing()) {
            return;
        }

        Intent intent = new Intent(WelcomeActivity.this, AppUpdateIntroActivity.class);
        // AppUpdateIntroActivity reads the list back under this same key.
        intent.putStringArrayListExtra("versionUpdateIntroData", introList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
        // Cleared after finish is requested, so enterMainFlow stays blocked for the whole
        // hand-off.
        updateIntroPending.set(false);
    }

    /**
     * Static; starts requests for both global configurations.
     */
    public static void initGlobalConfig() {
        SilentGlobalConfiguration.getInstance().requestConfig();
        InitGlobalConfiguration.getInstance().requestConfig();
    }

    @Override
    public void onTimingFinished() {
        if (adShowing) {
            adShowing = false;
            if (ActivityStateUtil.isAppOnForeground(this.getApplicationContext())) {
                proceedAfterShortcutCheck();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The ring closes the ad and continues. The image opens its tag URL in a web view under
        // request code 341, which onActivityResult matches; an empty URL makes the click do
        // nothing.
        int id = v.getId();
        if (id == R.id.trp_startup_ad_countdown_view) {
            adShowing = false;
            StatisticsManager.getInstance().reportStartupAdClose(adId, adType);
            proceedAfterShortcutCheck();
        } else if (id == R.id.iv_kg_startup_ad) {
            String jumpUrl = (String) v.getTag();
            if (!TextUtils.isEmpty(jumpUrl)) {
                StatisticsManager.getInstance().reportStartupAdClick(adId, adType);
                adShowing = false;
                jumpedToWeb = true;
                Intent intent = new Intent(this, SimpleWebViewActivity.class);
                intent.putExtra("webUrl", jumpUrl);
                intent.putExtra("openTitle", getString(R.string.kg_startup_ad));
                startActivityForResult(intent, 341);
            }
        }
    }

    /**
     * first_create_shortcut defaults to true, so the background check runs until a shortcut has
     * been created here; after that the flow goes straight to enterMainFlow.
     */
    protected void proceedAfterShortcutCheck() {
        if (SettingsManager.getInstance().getBoolean("first_create_shortcut", true)) {
            new ShortcutCheckTask(this).execute();
        } else {
            enterMainFlow();
        }
    }

    /**
     * Coming back from the ad page always leads to MainActivity, whatever the result code, and any
     * deep-linked vid or userId is not used on this path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 341) {
            jumpedToWeb = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched into an existing task without a data URI, the screen finishes at once and
        // none of the setup below runs.
        if (!isTaskRoot()
                && getIntent().getData() == null) {
            if (Logger2.isDebug()) {
                Log.e("intent", "ignore");
            }
            finish();
            return;
        }

        // A CREATE_SHORTCUT request only gets a shortcut intent back as the result; the screen
        // then finishes without any startup work.
        boolean shouldInitShortcut = getIntent() != null
                && getIntent().getAction() != null
                && getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT");
        if (shouldInitShortcut) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            Intent resultIntent = ShortcutHelper.buildShortcutIntent(
                    getBaseContext(),
                    ShortcutHelper.getShortcutName(this),
                    R.mipmap.ic_launcher,
                    iconBitmap,
                    WelcomeActivity.class);
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }

        delayMillis = 2000;
        try {
            // The manual flag takes precedence over the auto flag, and each is reset to false
            // after one use. The startup ad is requested only when neither is set, so a single
            // launch never requests both the ad and the intro.
            if (SettingsManager.getInstance().getBoolean("manual_new_app_version_show", false)) {
                applyUpdateTipStrategy();
                StatisticsManager.getInstance().reportSimpleEvent("update_check_install");
                SettingsManager.getInstance().putBoolean("manual_new_app_version_show", false);
            } else if (SettingsManager.getInstance().getBoolean("auto_new_app_version_show", false)) {
                applyUpdateTipStrategy();
                StatisticsManager.getInstance().reportSimpleEvent("update_auto_install");
                SettingsManager.getInstance().putBoolean("auto_new_app_version_show", false);
            } else {
                requestStartupAd();
            }
        } catch (Exception ignore) {
        }

        // The handler must exist before the post below, because the posted runnable sends through
        // it and skips the send when it is null.
        handler = new TimeoutHandler(this);
        scheduleStartupAdTimeout();

        initSdkComponents(this);
        initGlobalConfig();

        AppContext.init(getApplicationContext());

        // A URI whose scheme and authority match and whose path is /v stores its vid parameter;
        // path /t stores its id parameter; other paths store nothing but still count as a scheme
        // launch.
        Uri data = getIntent().getData();
        if (data != null) {
            final String schemed = data.getScheme();
            final String authority = data.getAuthority();
            final String path = data.getPath();
            final String query = data.getQuery();
            if (Logger2.isDebug()) {
                Log.e("intent", "schemed = " + schemed);
                Log.e("intent", "authority = " + authority);
                Log.e("intent", "path = " + path);
                Log.e("intent", "query = " + query);
            }
            if (TextUtils.equals(appScheme, schemed) && TextUtils.equals(hostName, authority)) {
                if (TextUtils.equals(videoPath, path)) {
                    vid = data.getQueryParameter("vid");
                } else if (TextUtils.equals(topicPath, path)) {
                    userId = data.getQueryParameter("id");
                }
            }

            //外部scheme启动
            StatisticsManager.getInstance().onAppEnter(3);
        } else {
            //启动
            StatisticsManager.getInstance().onAppEnter(1);
        }

        // User data cached in settings is parsed and the session is marked as syncing before the
        // saved login state is restored.
        String jsonString = SettingsManager.getInstance().getString("kgUserPrimitiveData", null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                UserInfoParser.parseUserInfo(new JSONObject(jsonString));
                UserSession.getInstance().setSyncing(true);
            } catch (JSONException e) {
                // 在此处打印异常信息
                e.printStackTrace();
            }
        }

        LoginHelper.restoreLoginState();
    }

    private void requestStartupAd() {
        VolleyResponseListener responseListener =
                new VolleyResponseListener("tag_request_startup_ad", this);
        ParamsStringRequest request = new ParamsStringRequest(
                ApiUrls.STARTUP_AD_URL,
                null,
                responseListener,
                responseListener);
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    private void requestVersionUpdateIntro() {
        VolleyResponseListener responseListener =
                new VolleyResponseListener("tag_request_version_update_intro", this);
        RequestManager.getInstance().getRequestQueue().add(new ParamsStringRequest(
                ApiUrls.UPDATE_INTRO_URL,
                null,
                responseListener,
                responseListener));
    }

    @Override
    protected void onDestroy() {
        if (startupAdBitmap != null) {
            startupAdBitmap.recycle();
            startupAdBitmap = null;
        }

        isNavigating.set(false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (!jumpedToWeb) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns while an ad, its web page or an intro hand-off is active. Otherwise it marks
     * navigation as started, cancels intro preloading and picks the video branch, the user branch
     * or MainActivity, in that order. The two deep-link branches do not finish here; onStop
     * finishes the screen once the next one covers it.
     */
    private void enterMainFlow() {
        if (adShowing || jumpedToWeb || updateIntroPending.get()) {
            return;
        }

        isNavigating.set(true);
        ImagePreloader.getInstance().cancel();

        if (!TextUtils.isEmpty(vid)) {
            // Set for both deep-link branches, but not for the plain launch.
            PlayerExtrasBusiness.returnToMainPending = true;
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setVideoId(vid);
            videoInfo.setUrl(vid);
            videoInfo.setPosition(9);
            Moment moment = new Moment();
            moment.setVideo(videoInfo);
            CardEventHandler.createVideoModel(WelcomeActivity.this,
                    true, moment);
        } else if (!TextUtils.isEmpty(userId)) {
            PlayerExtrasBusiness.returnToMainPending = true;
            User user = new User();
            user.setUserId(userId);
            Intent userHomeIntent = new Intent(this, SimpleFragmentActivity.class);
            userHomeIntent.putExtra("fragmentWho", 74502);
            userHomeIntent.putExtra("paramsForUser", user);
            userHomeIntent.putExtra("paramsFromScheme", "yes");
            startActivity(userHomeIntent);
        } else {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The delay starts when the runnable posted to the decor view runs, not when this method is
     * called, and by then delayMillis holds its final value from onCreate.
     */
    private void scheduleStartupAdTimeout() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(msgStartupAd, delayMillis);
                }
            }
        });
    }

    private void applyUpdateTipStrategy() {
        // The stored value must split on "_" into exactly three parts, and only the first is used,
        // as a version code. For example, "57_x_y" matches when this build's version code is 57; a
        // first part of -100 matches any build. On a match the entry is removed so it fires once,
        // the timeout grows to 3000 ms and the intro is requested. A first part that is not an
        // integer throws, and onCreate's catch absorbs it.
        String strategyValue = SettingsManager.getInstance().getString("show_update_tip_strategy", null);
        if (!TextUtils.isEmpty(strategyValue)) {
            String[] splitArr = TextUtils.split(strategyValue, "_");
            if (splitArr.length == 3) {
                int strategyVersionCode = Integer.parseInt(splitArr[0]);
                if (strategyVersionCode == AppUtil.getVersionCode(this) || strategyVersionCode == -100) {
                    SettingsManager.getInstance().remove("show_update_tip_strategy");
                    delayMillis = 3000;
                    requestVersionUpdateIntro();
                }
            }
        }
    }
}
