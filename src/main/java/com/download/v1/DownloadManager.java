/*
 * Process-wide facade over the download layers, reached through the eagerly created singleton.
 * initWithStrict stores the context and callback, initializes the storage-layer manager, then
 * takes the long-task and short-task controllers from the controller-layer manager and registers
 * its remote service. The static lookups run a media id through DownloadObject.appendSuffix, query
 * the long-task queue first and fall back to the short-task store. getTaskQueue and
 * getShortTaskStore fetch the controllers lazily through AppContext when init has not run yet.
 */
package com.download.v1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.download.v1.bean.DownloadExtras;
import com.download.v1.bean.DownloadObject;
import com.download.v1.controller.DownloadController;
import com.download.v1.controller.VideoDownloadController;
import com.download.v1.engine.DownloadStatus;
import com.briledex.v1.callback.ResultCallback;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.log.Logger2;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadManager {
    private static DownloadManager sInstance = new DownloadManager();
    private OkHttpClient httpClient;
    private VideoDownloadController taskQueue;
    private DownloadController shortTaskStore;
    private Context appContext;
    private Activity activity;


    /**
     * Returns updateRecord's result when a long task exists for the id, else 0. After writing the
     * record it sends empty message 6 to the task queue's UI handler, skipping this when the
     * controller or handler is null.
     */
    public static int updatePlayDuration(String mediaId, int playDuration) {
        mediaId = DownloadObject.appendSuffix(mediaId);
        DownloadObject downloadObject = DownloadManager.getInstance().getTaskQueue().findDownloadObject(mediaId);
        if (downloadObject != null) {
            Logger2.debug("TAG", " updataLocalePlayDuration : " + downloadObject.getBaseName() + " == " + playDuration);
            // The in-memory object is changed before updateRecord so the stored record carries the
            // new duration.
            downloadObject.playDuration = playDuration;
            int result = com.download.v1.storage.DownloadManager.recordOperator.updateRecord(downloadObject);
            VideoDownloadController videoDownloadController = DownloadManager.getInstance().getTaskQueue();
            if (videoDownloadController != null) {
                Handler handler = videoDownloadController.getUiHandler();
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            }
            return result;
        }
        return 0;
    }

    public static boolean sDebug = false;
    /**
     * Set only by initWithStrict; init always passes false.
     */
    public static boolean sStrictMode = false;
    /**
     * Receives notifyCallback's three strings; while it is null, notifyCallback does nothing.
     */
    private ResultCallback callback = null;

    /**
     * false once the user has been asked about downloading over the mobile network, so that
     * isEnabled stops the next prompts.
     */
    public static void setStrict(boolean enable) {
        sEnabled = enable;
    }

    /**
     * Starts true; setStrict is the only writer, and it never touches sStrictMode.
     */
    private static boolean sEnabled = true;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static boolean hasTask(String mediaId) {
        mediaId = DownloadObject.appendSuffix(mediaId);
        DownloadObject downloadObject = DownloadManager.getInstance().getTaskQueue().findDownloadObject(mediaId);
        if (downloadObject != null) {
            return true;
        }
        return false;
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public static boolean hasShortTask(String mediaId) {
        mediaId = DownloadObject.appendSuffix(mediaId);
        DownloadObject shortTask = DownloadManager.getInstance().getShortTaskStore().findTaskById(mediaId);
        return shortTask != null;
    }

    /**
     * Returns {file path, playDuration as text} only for a long task whose status is FINISHED.
     * Otherwise it falls back to getShortLocalPath with the raw mediaId, which applies
     * appendSuffix itself. A null result means neither store has a finished file: for example, a
     * long task that is still downloading leaves type null, so the short store decides the result.
     */
    public static String[] getLocalPath(String mediaId) {
        String downLoadPathById = null;
        String type = null;
        String objectId = DownloadObject.appendSuffix(mediaId);
        DownloadObject downloadObject = DownloadManager.getInstance().getTaskQueue().findDownloadObject(objectId);
        if (downloadObject != null) {
            if (downloadObject.status == DownloadStatus.FINISHED) {
                type = downloadObject.getFilePath();
            }
        }
        downLoadPathById = type;
        Logger2.debug("TAG", " getDownLoadPathById : " + (downloadObject == null ? "null" : downloadObject.playDuration) + " path : " + downLoadPathById);
        // The path is non-null only when downloadObject was found, so playDuration here comes from
        // that object.
        return downLoadPathById == null ? DownloadManager.getShortLocalPath(mediaId) : new String[]{downLoadPathById, downloadObject.playDuration + ""};
    }

    public static String[] getShortLocalPath(String mediaId) {
        String downLoadPathById = null;
        mediaId = DownloadObject.appendSuffix(mediaId);
        DownloadObject shortTask = DownloadManager.getInstance().getShortTaskStore().findTaskById(mediaId);
        if (shortTask != null) {
            if (shortTask.status == DownloadStatus.FINISHED) {
                downLoadPathById = shortTask.getFilePath();
            }
        }
        Logger2.debug("TAG", " getDownLoadPathById ShortDown : " + (shortTask == null ? "null" : shortTask.playDuration) + " path : " + downLoadPathById);
        return downLoadPathById == null ? null : new String[]{downLoadPathById, shortTask.playDuration + ""};
    }

    /**
     * Queries the cache with the id as given, without appendSuffix. It returns {subtitle, url,
     * imageUrl} or null when nothing is cached.
     */
    public static String[] getTaskInfo(String mediaId) {
        DownloadExtras downloadExtras = com.download.v1.storage.DownloadManager.recordOperator.queryCache(mediaId);
        if (downloadExtras == null) {
            return null;
        }
        return new String[]{downloadExtras.subtitle, downloadExtras.url, downloadExtras.imageUrl};
    }

    /**
     * Passes the activity to both controllers. A null activity also calls release(appContext,
     * false) on the controller-layer manager.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        getTaskQueue().setActivity(activity);
        getShortTaskStore().setActivity(activity);
        if (activity == null) {
            com.download.v1.controller.DownloadManager instance = com.download.v1.controller.DownloadManager.getInstance(this.appContext);
            instance.release(this.appContext, false);
        }
    }

    /**
     * The storage manager is initialized before the controllers are read from the controller-layer
     * manager. The remote service is registered last.
     */
    public void initWithStrict(Context context, boolean strict, ResultCallback resultCallback) {
        this.appContext = context;
        sStrictMode = strict;
        this.callback = resultCallback;
        com.download.v1.storage.DownloadManager.getInstance().init(context);
        this.taskQueue = com.download.v1.controller.DownloadManager.getInstance(context).taskController;
        this.shortTaskStore = com.download.v1.controller.DownloadManager.getInstance(context).otherController;
        com.download.v1.controller.DownloadManager.getInstance(context).registerRemoteService(context);
    }

    public void notifyCallback(String str, String str2, String str3) {
        if (this.callback != null) {
            this.callback.onStatus(str, str2, str3);
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Private, so sInstance is the only instance.
     */
    private DownloadManager() {
        this.callback = null;
        this.activity = null;
    }

    public void init(Context context, ResultCallback resultCallback) {
        initWithStrict(context, false, resultCallback);
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Built on the first call and reused after that. It uses 30-second connect and read timeouts,
     * and Proxy.NO_PROXY makes connections ignore any configured proxy.
     */
    public OkHttpClient getHttpClient() {
        if (this.httpClient != null) {
            return this.httpClient;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        builder.proxy(Proxy.NO_PROXY);
        this.httpClient = builder.build();
        return this.httpClient;
    }

    /**
     * Falls back to AppContext.getContext() rather than appContext, so lookups work even before
     * initWithStrict has stored a context.
     */
    public VideoDownloadController getTaskQueue() {
        if (this.taskQueue == null) {
            this.taskQueue = com.download.v1.controller.DownloadManager.getInstance(AppContext.getContext()).taskController;
        }
        return this.taskQueue;
    }

    public DownloadController getShortTaskStore() {
        if (this.shortTaskStore == null) {
            this.shortTaskStore = com.download.v1.controller.DownloadManager.getInstance(AppContext.getContext()).otherController;
        }
        return this.shortTaskStore;
    }
}
