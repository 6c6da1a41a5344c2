/*
 * Sets up app-wide services when the process starts. attachBaseContext installs MultiDex and
 * starts the push daemon. onCreate resets stored data when the database version goes down, fills
 * AppContext, installs the default EventBus and opens the database. It then sets up libraries,
 * images, downloads, cookies and location only in the main process or in plugin mode. Push client
 * setup and the local message service run outside plugin mode; plugin mode instead notifies the
 * plugin listener and sets up sharing.
 */
package com.daldevik.simpleplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanveto.push.PushClient;
import com.lanveto.util.Unobfuscatable;
import com.android.volley.VolleyDebug;
import com.android.volley.toolbox.NetworkMode;
import com.mirovex.library.LibraryLoader;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.helper.AppHelper;
import com.kg.v1.eventbus.PolyEventBusIndex;
import com.kg.v1.image.AppImageDownloader;
import com.kg.v1.logic.Placeholder;
import com.kg.v1.logic.StatisticCacheUploader;
import com.kg.v1.push.LocalMessageService;
import com.kg.v1.push.PushView;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.support.ChannelUtil;
import com.kg.v1.update.DatabaseResetHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.briledex.core.common.BrileDexManager;
import com.briledex.location.tracker.LocationManager;
import com.briledex.v1.callback.ResultCallback;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.ImageOptions;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.global.ThreadManager;
import com.briledex.v1.debug.DebugConfig;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.tools.ProcessUtil;
import com.briledex.v1.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class PlayerApplication extends Application implements Unobfuscatable {

    private static final String TAG = "PlayerApplication";
    /**
     * Download status callback passed to AppHelper.startDownload; each key, status and info triple
     * is reported unchanged to StatisticsManager.
     */
    ResultCallback downLoadStatustIface = new ResultCallback() {
        @Override
        public void onStatus(String key, String status, String info) {
            StatisticsManager.getInstance().reportDownloadVideoStatus(key, status, info);
        }
    };


    /**
     * Reads its context from AppContext and returns early when none is set. Cache dimensions are
     * capped at 580 x 326: a 1080 x 1920 screen gives 580 x 326, while a 320 x 240 screen keeps
     * 320 x 240. Images are held in memory and written to disk within those bounds, loaded on one
     * thread.
     */
    public static void intImageLoader() {
        Context context = AppContext.getContext();
        if (context == null)
            return;//防止异常，出现上下文异常。
        int defWidth = DensityUtils.getScreenWidth(context);
        int defHeight = DensityUtils.getScreenHeight(context);
        //设置最大高清图
        defWidth = Math.min(defWidth, 580);
        defHeight = Math.min(defHeight, 326);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(ImageOptions.getDefaultDisplayOptions())
                .threadPoolSize(1)
                .memoryCacheExtraOptions(defWidth, defHeight)
                .diskCacheExtraOptions(defWidth, defHeight, null)
                .imageDecoder(new ImageOptions.Decoder(Logger2.isDebug()))
                .memoryCacheSize(31457280) //30mb
                .imageDownloader(new AppImageDownloader(context))
                .diskCache(ImageOptions.createDiskCache(context))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * In plugin mode nothing is loaded and AppContext.enabled is set false; otherwise loading is
     * delegated to LibraryLoader.
     */
    private void intLib() {
        if (AppHelper.isPluginMode()) {
            onLoadLibraryFail();
        } else {
            LibraryLoader.getInstance().load();
        }
    }

    private void onLoadLibraryFail() {
        AppContext.enabled = false;
    }

    private void onLoadLibrarySuccess() {
        AppContext.enabled = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before classes from secondary dex files are used, so it
        // follows right after the base context is attached.
        android.support.multidex.MultiDex.install(this);
        AppHelper.startPushDaemon(base);
    }

    /**
     * Exposes the protected attachBaseContext to callers; ContextWrapper throws
     * IllegalStateException when a base context is already attached, so this only works on an
     * instance not yet attached.
     */
    public void initPlugin(Context base) {
        attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Loads and initializes AsyncTask on the main thread at startup; any failure is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        super.onCreate();
        try {
            // Stored schema version, -1 when absent; this build's version is 9. A stored value
            // above 9, say 11, means data from a newer build, so the database helpers wrap a full
            // settings clear before 9 is written. Absent or lower values only get 9 written, and
            // any exception is printed while startup continues.
            int vCode = SettingsManager.getInstance().getInt("kg_app_database_version", -1);
            if (vCode > 9) { //数据库降级了
                if (Logger2.isDebug()) {
                    Logger2.debug(TAG, "database downgrade from old == " + vCode + " to new == " + 9);
                }
                DatabaseResetHelper.beforeReset(getApplicationContext());
                SettingsManager.getInstance().clear();
                DatabaseResetHelper.afterReset(getApplicationContext());
            }
            SettingsManager.getInstance().putInt("kg_app_database_version", 9);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must precede intImageLoader and the push setup, which read AppContext.getContext().
        AppContext.setContext(getApplicationContext());
        NetworkMode.setLiteMode(AppHelper.isLiteMode());
        AppContext.init(getApplicationContext());
        AppContext.platform = "ANDROID";
        boolean damn = ProcessUtil.isMainProcess(this);
        // The channel is read only in the main or service process; other processes keep
        // AppContext's existing value.
        if (damn || ProcessUtil.isServiceProcess(this)) {
            AppContext.channel = ChannelUtil.getChannel(getApplicationContext());
        }
        AppContext.packageName = AppHelper.packageName;
        AppContext.setAppVersion(AppHelper.getAppVersion());

        Logger2.setDebug(false);
        if (Logger2.isDebug()) {
            VolleyDebug.enable();
        }
        BrileDexManager.getInstance().init(this);
        DebugConfig.init();
        try {
            EventBus.builder().addIndex(new PolyEventBusIndex()).installDefaultEventBus();
        } catch (EventBusException e) {
            // The default bus lives as long as the process, which may create this application again.
        }
        DatabaseInitializer.initDatabase();
        // This setup runs only in the main process or in plugin mode, so other processes skip
        // libraries, image loading, downloads, cookies and location.
        if (AppHelper.isPluginMode() || damn) {
            intLib();
            Placeholder.doNothing();
            intImageLoader();
            StatisticCacheUploader.scheduleCacheFlush();
            if (Build.VERSION.SDK_INT >= 21) {
                registerActivityLifecycleCallbacks(new ForegroundTracker());
            }
            //初始化下载
            AppHelper.startDownload(this, downLoadStatustIface);
            //初始化COKEE
            com.android.volley.cookies.CookieSetup.init(this);
            //初始化定位
            LocationManager.getInstance().init(this);
        }

        // Analytics and AppHelper are initialized in every process.
        AnalyticsHelper.initAnalytics(getApplicationContext());
        AnalyticsStub.attach(this);

        AppHelper.init(getApplicationContext());
        if (!AppHelper.isPluginMode()) {
            // Push is configured only outside plugin mode, with the channel and device ID from
            // AppContext, and the stored pushToggle setting, default true, is passed to init.
            int pushType = PushView.getSupportPushType();
            PushClient.shared().setChannelId(AppContext.channel);
            PushClient.shared().setUDID(AppUtil.getUdid(AppContext.getContext()));
            PushClient.shared().setMiPushAppIdAndAppKey("YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
            PushClient.shared().setUPushAppkeyAndSecret("YOUR_UPUSH_APP_KEY",
                    "YOUR_UPUSH_APP_SECRET");
            PushClient.shared().init(AppContext.getContext(),
                    pushType, new PushView(),
                    SettingsManager.getInstance().getBoolean("pushToggle", true), false);
            // Push binding is checked and the start config saved only in the main process.
            if (damn) {
                PushView.checkPushBind(pushType);
                PushView.savePushStartConfig();
            }
            AppHelper.startAlarmService(this);
            // The service start runs as a ThreadManager task, so onCreate returns without waiting
            // for it.
            ThreadManager.getInstance().execute(new Runnable() {
                public void run() {
                    startService(new Intent(AppContext.getContext(), LocalMessageService.class));
                }
            });// 开启本地消息服务
        } else {
            // In plugin mode the host listener, if one is registered, is told the application was
            // created.
            if (AppHelper.getPluginListener() != null) {
                AppHelper.getPluginListener().onApplicationCreate(AppContext.getContext(), true);
            }
            AppHelper.initSharePlatform(AppContext.getContext());
        }
    }
}
