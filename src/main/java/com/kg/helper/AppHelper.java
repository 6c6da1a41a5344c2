/*
 * Static facade that the rest of the app calls for download tasks, the push daemon and alarm,
 * launcher badges, a few fragments and fixed feature flags. Download calls go to the
 * DownloadManager singleton. Those that reach its short-task store or task queue test it for null
 * first; while it is absent they return 0 or false, or do nothing. Two static flags, sinaInited
 * and initialized, are set once and never cleared.
 */
package com.kg.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.lanveto.player.R;
import com.mirovex.v1.app.AppContext;
import com.download.manager.DownFinishFragment;
import com.download.manager.DownloadManagerFragment;
import com.download.v1.DownloadManager;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.controller.VideoDownloadController;
import com.download.v1.notification.DownloadNotifier;
import com.kg.shortcutbadger.BadgeUtil;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.PositionedCardView;
import com.kg.v1.share.ShareData;
import com.kg.v1.toast.ToastManager;
import com.lanmeza.video.ad.CardAdProvider;
import com.marsdaemon.core.DaemonStarter;
import com.briledex.v1.model.DownloadInfo;
import com.briledex.v1.callback.ResultCallback;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.utils.AlarmUtils;
import com.briledex.v1.utils.CollectionUtils;

import java.util.List;

/**
 * Static entry points for download, daemon, badge and feature-flag calls. The flag methods return
 * fixed values: this is the full app (not the SDK, lite, plug-in or alternate build), and a flag
 * that guards a job the app offers lets it run.
 */
public class AppHelper {
    /**
     * Public and mutable; it is read each time startPushDaemon runs.
     */
    public static String packageName = "com.lanmeza.video";
    private static boolean sinaInited = false;

    public static void clearBadge(Context context) {
        BadgeUtil.removeBadge(context);
    }

    public static int savePlayPosition(String id, int duration) {
        return DownloadManager.updatePlayDuration(id, duration);
    }

    /**
     * A new fragment on each call, handed the handler before it is returned.
     */
    public static Fragment createDownloadFragment(Handler handler) {
        DownFinishFragment fragment = new DownFinishFragment();
        fragment.setHandler(handler);
        return fragment;
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void initSharePlatform(Context context){


    }

    /**
     * Always null, so callers must handle a missing fragment.
     */
    public static Fragment getEmptyFragment() {
        return null;
    }

    /**
     * Pairs with getCardAdProvider, which also returns null.
     */
    public static boolean isAdEnabled() {
        return false;
    }

    public static Fragment getDownloadFragment() {
        return new DownloadManagerFragment();
    }

    /**
     * Only hands the activity to DownloadManager; no service is started in this method.
     */
    public static void startDownloadService(Activity activity) {
        DownloadManager.getInstance().setActivity(activity);
    }

    /**
     * Looks only at short tasks; isDownloadReady below uses DownloadManager.hasTask instead.
     */
    public static boolean isVideoDownloaded(String url) {
        return DownloadManager.hasShortTask(url);
    }

    public static final void prepare(Context context) {


    }

    public static void startDownload(Context context,ResultCallback resultCallback) {
        DownloadManager.getInstance().init(context,resultCallback);
    }

    public static void pauseAllDownloads() {
        if (DownloadManager.getInstance().getShortTaskStore() != null)
            DownloadManager.getInstance().getShortTaskStore().pauseAll();
    }

    /**
     * False for any share data, so no share is intercepted.
     */
    public static boolean interceptShare(Context context, ShareData shareData) {
        return false;
    }

    /**
     * When the queue is absent nothing happens and callback is never called. The add runs
     * asynchronously; on a non-empty result the callback runs first and then the toast, and an
     * empty result produces neither.
     */
    public static void addDownloadTask(final Context context, DownloadInfo downloadInfo, final DoneCallback callback) {
        if (DownloadManager.getInstance().getTaskQueue() != null) {
            DownloadManager.getInstance().getTaskQueue().addDownloadTasksAsync(context, downloadInfo, new VideoDownloadController.LoadResultListener() {
                @Override
                public void onResult(List<LongDownloadObject> result) {
                    if (!CollectionUtils.isEmpty(result)) {
                        if (callback != null) {
                            callback.onDone();
                        }
                        ToastManager.getInstance().show(context, context.getString(R.string.download_add_tips));
                    }
                }
            });
        }
    }

    public static String[] getDownloadFiles(String url) {
        return DownloadManager.getTaskInfo(url);
    }

    public static void addDownloadList(Context context, boolean hasTaskRecord, List<DownloadInfo> tasks) {
        // The null listener means the caller learns nothing about the outcome.
        if (DownloadManager.getInstance().getShortTaskStore() != null)
            DownloadManager.getInstance().getShortTaskStore().addTasksAsync(context, tasks, hasTaskRecord, null);
    }

    public static boolean isDownloadReady(String url) {
        return DownloadManager.hasTask(url);
    }

    public static int getDownloadSpeed() {
        return DownloadManager.getInstance().getShortTaskStore() != null ?
                DownloadManager.getInstance().getShortTaskStore().getSpeed() : 0;
    }

    public static String[] getDownloadPaths(String url) {
        return DownloadManager.getLocalPath(url);
    }

    /**
     * Counts unfinished queue entries; getVideoCacheCount counts finished ones.
     */
    public static int getDownloadTaskCount() {
        return DownloadManager.getInstance().getTaskQueue() != null ?
                DownloadManager.getInstance().getTaskQueue().getUnfinishedDownloads().size() : 0;
    }

    public static boolean hasUnfinishedDownload() {
        return DownloadManager.getInstance().getTaskQueue() != null ?
                DownloadManager.getInstance().getTaskQueue().isDownloading() : false;
    }

    public static int getVideoCacheCount() {
        return DownloadManager.getInstance().getTaskQueue() != null ?
                DownloadManager.getInstance().getTaskQueue().getFinishedDownloads().size() : 0;
    }

    /**
     * Accepts the stat fields and discards them.
     */
    public static void reportDownloadStat(String source, String target, String id, long length, long time, long size, String type, String channel, String version) {

    }

    public static void startPushDaemon(Context context) {
        // Runs on API 16 and up; below M (API 23) the starter is put into legacy mode first. For
        // example, API 21 sets legacyMode, API 26 leaves it as it was, and API 15 starts nothing.
        if (Build.VERSION.SDK_INT > 15) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                DaemonStarter.legacyMode = true;

            }
            // E.g. "com.lanmeza.video:PushDaemon". Both names derive from packageName, so
            // changing it renames both processes.
            String processName = packageName + ":PushDaemon";
            String serverName = packageName + ":PushAssistantDaemon";
            new DaemonStarter(processName, serverName, context);
        }
    }

    public static void startAlarmService(Context context) {
        if (Build.VERSION.SDK_INT > 15) {
            // Passes 60,000 ms, one minute, with the alarm target from AlarmUtils; API 15 and
            // lower schedule nothing.
            DaemonStarter.scheduleAlarm(context, AlarmUtils.getAlarmTarget(), 60000L);
        }
    }

    public static void cleanDownloadCache() {
        // Only cancels the download notifications; no files are touched here.
        DownloadNotifier.getInstance(AppContext.getContext()).cancelAllNotifications();

    }

    /**
     * Sets the launcher badge number through BadgeUtil; clearBadge removes it.
     */
    public static void setBadgeCount(Context context, int count) {
        BadgeUtil.setBadgeCount(context, count);
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Logs on the first call only, and returns true every time because the flag is set before it
     * is returned.
     */
    public static boolean initSinaSdk() {
        if (!sinaInited) {
            Logger2.info("Sina", "init sina so");
            sinaInited = true;
        }
        return sinaInited;
    }

    public static boolean isTabEnabled() {
        return false;
    }

    public static boolean isFeedEnabled() {
        return true;
    }

    public static boolean isUpgradeRequired() {
        return false;
    }

    public static boolean isShareEnabled() {
        return false;
    }

    /**
     * Null, like getEmptyFragment; callers must expect it.
     */
    public static Fragment getTabFragment() {
        return null;
    }

    /**
     * No ad provider, so callers get null.
     */
    public static CardAdProvider<PositionedCardView, CardType> getCardAdProvider() {
        return null;
    }

    public static boolean shouldShowSearch() {
        return true;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isLoginRequired() {
        return false;
    }

    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Set by init and never reset.
     */
    private static boolean initialized;

    /**
     * Marks the app's start-up as done.
     */
    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The version name from the package, "" when there is no context yet.
     */
    public static String getAppVersion() {
        try {
            Context context = AppContext.getContext();
            // A failed package lookup also ends in the catch and returns "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * What a plug-in host hands in; this app runs on its own, so there is none.
     */
    public interface PluginListener {
        void onApplicationCreate(Context context, boolean created);
    }

    /**
     * Always null, so callers must handle its absence.
     */
    public static PluginListener getPluginListener() {
        return null;
    }

    public static boolean isPluginMode() {
        return false;
    }

    public static boolean isLiteMode() {
        return false;
    }

    public static boolean isSdkMode() {
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isPartnerSdk() {
        return false;
    }

    public static boolean isSpecialEdition() {
        return false;
    }

    public static boolean isAlternateApp() {
        return false;
    }

    public static boolean isDownloadEnabled() {
        return true;
    }

    public static boolean isVideoCacheEnabled() {
        return true;
    }

    /**
     * The feeds play in the floating player, not through the cache.
     */
    public static boolean isCacheEnabled() {
        return false;
    }

    /**
     * The button that offers the full app for download; this is the full app.
     */
    public static boolean canShowDownloadButton() {
        return false;
    }

    public static boolean isWatchAtKgEnabled() {
        return false;
    }

    public static boolean isUgcEnabled() {
        return false;
    }

    public static boolean isTsCacheForbidden() {
        return false;
    }

    public static boolean isLocalMessageDisabled() {
        return false;
    }

    /**
     * Floating play stays allowed, which matches isCacheEnabled's note that feeds play in the
     * floating player.
     */
    public static boolean isFloatPlayDisabled() {
        return false;
    }

    public static boolean isLandscapeDisabled() {
        return false;
    }

    public static boolean isVideoCutDisabled() {
        return false;
    }

    public static boolean isResetSelectionEnabled() {
        return false;
    }

    public static boolean isPlayFirstSource() {
        return false;
    }

    public static boolean isMoreMenuHidden() {
        return false;
    }

    public static boolean isLikeHidden() {
        return false;
    }

    public static boolean isLikeTextStyle() {
        return false;
    }

    public static boolean isTabColorLocked() {
        return false;
    }

    public static boolean isTimerDisabled() {
        return false;
    }

    public static boolean isTipSuppressed() {
        return false;
    }

    public static boolean isHotSpotRetryEnabled() {
        return true;
    }

    /**
     * Commenting needs a signed-in user.
     */
    public static boolean isGuestCommentEnabled() {
        return false;
    }

    public static boolean useAsyncFavorite() {
        return false;
    }

    public static boolean useCellularNetworkDialog() {
        return false;
    }

    /**
     * True, so callers that check it record page time; AppLifecycleHandler adds page durations
     * without checking it.
     */
    public static boolean shouldRecordPageTime() {
        return true;
    }
}
