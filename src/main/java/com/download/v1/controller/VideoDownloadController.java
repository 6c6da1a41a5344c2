/*
 * Bridges a DownloadQueue of LongDownloadObject tasks to the UI. It builds single-episode tasks
 * from a DownloadInfo and hands them to the queue, and it can also fetch side data for a video
 * over Volley and cache each reply by request code. InnerListener, registered by initController,
 * mirrors queue events into the shared tasks list, sets the static needsRefresh flag so the next
 * getDownloadList call filters that list, and posts what codes to an optional uiHandler and
 * notifications through DownloadNotifier. DialogHelper shows network and storage dialogs through a
 * weakly held activity. initController must run before any event is handled; the handler and
 * activity are optional, since each use of them checks for null.
 */
package com.download.v1.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.download.v1.DownloadListener2;
import com.download.v1.DownloadManager;
import com.download.v1.DownloadQueue;
import com.download.v1.bean.DownloadExtras;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.engine.DownloadStatus;
import com.download.v1.notification.DownloadNotifier;
import com.download.v1.storage.TaskManager;
import com.download.v1.thread.BackgroundTask;
import com.download.v1.utils.ProgressUtils;
import com.example.kgdownload.R;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.model.DownloadInfo;
import com.briledex.v1.net.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDownloadController extends BaseDownloadController<LongDownloadObject> {

    /**
     * Receives integer what codes from this controller; while it is null, every UI message is
     * skipped.
     */
    private Handler uiHandler;
    /**
     * Created by setActivity; until then listener callbacks show no dialogs.
     */
    private DialogHelper dialogHelper;
    /**
     * Static, so it is shared by every instance; the only write in this class resets it to 0 in
     * onTaskRemoved.
     */
    public static int downloadingTick = 0;
    /**
     * Static, so a reload in any instance marks the list for filtering; reloadTasks sets it and
     * the next getDownloadList call clears it.
     */
    private static boolean needsRefresh = false;

    /**
     * Started in the constructor, so it runs from the moment the controller exists.
     */
    private TaskManager taskQueue = new TaskManager();

    /**
     * The listener is not attached here, so queue events are only handled after initController.
     */
    public VideoDownloadController(DownloadQueue<LongDownloadObject> downloader, Context context) {
        super(context,downloader);
        taskQueue.start();
    }

    /**
     * Sends three separate requests for the same video with codes 18, 19 and 20, each with its own
     * parameter map. A null or empty id or aid is sent as an empty string rather than left out.
     * Replies arrive asynchronously through saveTaskExtra, so no order among them is guaranteed.
     */
    private void requestVideoDetails(String videoHash, String aid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", TextUtils.isEmpty(videoHash) ? "" : videoHash);
        map.put("contentId", TextUtils.isEmpty(aid) ? "" : aid);
        sendRequest(videoHash, ApiUrls.SUBTITLE_URL, map, 18);//字幕

        HashMap<String, String> map1 = new HashMap<>();
        map1.put("videoId", TextUtils.isEmpty(videoHash) ? "" : videoHash);
        map1.put("contentId", TextUtils.isEmpty(aid) ? "" : aid);
        sendRequest(videoHash, ApiUrls.DEFINITION_URL, map1, 19);//清晰度

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("videoId", TextUtils.isEmpty(videoHash) ? "" : videoHash);
        map2.put("contentId", TextUtils.isEmpty(aid) ? "" : aid);
        // The list request asks for page 1 with 10 items, newest first.
        map2.put("page", String.valueOf(1));
        map2.put("size", "10");
        map2.put("sort", "latest");
        sendRequest(videoHash, ApiUrls.COMMENT_LIST_URL, map2, 20);
    }

    /**
     * One instance per request carries the video id and the request code, so each reply is filed
     * under the right key and type; errors are dropped and leave no cache entry.
     */
    private class DetailResponseListener implements Response.ErrorListener, Response.Listener<String> {
        private String videoId;
        private int requestCode;

        public DetailResponseListener(String id,int requestCode) {
            videoId = id;
            this.requestCode = requestCode;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(String response) {
            saveTaskExtra(videoId, response, requestCode);
        }
    }

    /**
     * The same listener object serves as both success and error listener.
     */
    private void sendRequest(String videoHash, String url, HashMap<String, String> params, int requestCode) {
        DetailResponseListener detailResponseListener = new DetailResponseListener(videoHash, requestCode);
        com.android.volley.toolbox.ParamsStringRequest request = new com.android.volley.toolbox.ParamsStringRequest(
                url,
                params,
                detailResponseListener,
                detailResponseListener);
        // Tagging with the video hash groups all three requests of one video, so they can be
        // matched by tag in the shared queue, for example by cancelAll.
        request.setTag(videoHash);
        RequestManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * Scans the current tasks field with equals on keys and does not stop at the first hit, so
     * with duplicate keys the last match wins; null comes back when nothing matches.
     */
    public DownloadObject findDownloadObject(String videoHash){
        DownloadObject dTask = null;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getKey().equals(videoHash)) {
                dTask = tasks.get(i);
            }
        }
        return dTask;
    }

    /**
     * Builds exactly one task keyed by videoId with the fixed second argument "01", marked as
     * manually paused and with status code 0. The result is a one-element list when a queue is
     * set. Otherwise the remote service is registered and null is returned, so callers must handle
     * null.
     */
    public List<LongDownloadObject> buildDownloadTasks(Context aContext, DownloadInfo info) {
        LongDownloadObject task = new LongDownloadObject(info.videoId, "01");
        task.ytVid = info.contentId;
        task.downloadUrl = info.downloadUrl;
        task.imgUrl = info.imgUrl;
        task.description = TextUtils.isEmpty(info.description) ? "" : info.description;
        // Example: fileName "" and videoId "abc" give fileName "abc"; showName below then also
        // becomes "abc", so it always equals fileName.
        task.fileName = TextUtils.isEmpty(info.fileName) ? info.videoId : info.fileName;
        // An empty directory falls back to the default download directory for this context.
        task.downloadFileDir = TextUtils.isEmpty(info.downloadFileDir) ? ProgressUtils.getDefaultDownloadDir(context) : info.downloadFileDir;
        task.pausedReason = DownloadObject.PausedReason.MANUALLY;
        task.displayType = DownloadObject.DisplayType.SINGLE_EPISODE;
        // An HLS playlist goes by way 1, anything else, or an address still to be asked from the
        // server, by way 4; getDownloadList keeps both.
        task.downloadWay = info.downloadUrl != null && info.downloadUrl.contains(".m3u8") ? 1 : 4;
        task.showName = TextUtils.isEmpty(info.fileName) ? task.fileName : info.fileName;
        task.addTime = System.currentTimeMillis();
        // Local items get source type 0 and all others 1.
        task.sourceType = info.isLocal ? 0 : 1;
        task.duration = info.duration;
        task.albumName = info.albumName;
        task.recType = info.recType;
        task.setStatusCode(0);
        ArrayList<LongDownloadObject> tasks = new ArrayList<>();
        tasks.add(task);
        List<LongDownloadObject> res = null;
        if(downloader != null){
            Logger2.info("VideoDownloadController", "addDownloadTaskForBatch is start!");
            downloader.addTasks(tasks);
            res = tasks;
        } else {
            // Uses the caller's context, not the application context resolved in
            // addDownloadTasksAsync.
            com.download.v1.controller.DownloadManager.getInstance(context).registerRemoteService(aContext);
        }
        return res;
    }

    /**
     * The result can be null when no queue was set.
     */
    public interface LoadResultListener {
        void onResult(List<LongDownloadObject> result);
    }

    /**
     * Resolves an application context first, so the background work holds it rather than the
     * caller's context; a null context falls back to DownloadManager's own context.
     */
    public void addDownloadTasksAsync(Context aContext, final DownloadInfo info, final LoadResultListener listener) {
        final Context appContext;
        if (aContext == null) {
            appContext = DownloadManager.getInstance().getContext();
        } else {
            appContext = aContext.getApplicationContext();
        }

        new BackgroundTask<Void, Void, List<LongDownloadObject>>() {
            @Override
            public List<LongDownloadObject> doInBackground(Void[] params) {
                // The detail requests go out before the task is added, so their replies may reach
                // the cache before the queue knows the task.
                if (DownloadManager.sStrictMode) {
                    requestVideoDetails(info.videoId, info.contentId);
                }
                return buildDownloadTasks(appContext, info);
            }

            @Override
            public void onPostExecute(List<LongDownloadObject> result) {
                // onPostExecute delivers the list, or null, after buildDownloadTasks returns.
                if (listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public boolean isParallel() {
                return true;
            }
        }.execute(new Void[0]);
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Each call replaces the helper; because the activity is held weakly, dialogs stop once that
     * activity has been collected.
     */
    public void setActivity(Activity activity) {
        this.dialogHelper = new DialogHelper(activity);
    }

    /**
     * Replaces the queue passed to the constructor, creates and registers the listener, and turns
     * auto-run off. In this file auto-run is only turned back on by the Yes button of the
     * mobile-network dialog. Calling this again attaches a new listener to the new queue, while
     * the earlier queue keeps its listener.
     */
    public void initController(DownloadQueue<LongDownloadObject> downloader) {
        Logger2.info("VideoDownloadController", "#start init VideoDownloadController");
        this.downloader = downloader;
        this.taskStore = new InnerListener();
        this.downloader.addListener(taskStore);
        this.downloader.setAutoRun(false);

        Logger2.info("VideoDownloadController", "#end init VideoDownloadController");
    }

    /**
     * Saves extra info of a task by type: 18 subtitle, 19 definition, 20 recommended videos.
     */
    public void saveTaskExtra(String key, Object extra, int extraType) {
        // The key becomes the title, and the raw response goes into one field chosen by type: 18
        // to subtitle, 19 to url, 20 to imageUrl. Any other type sets none of them but still calls
        // updateCache with that type. A non-String extra throws ClassCastException.
        DownloadExtras download = new DownloadExtras();
        download.title = key;
        if (extraType == 18) {
            download.subtitle = (String) extra;
        } else if (extraType == 19) {
            download.url = (String) extra;
        } else if (extraType == 20) {
            download.imageUrl = (String) extra;
        }
        com.download.v1.storage.DownloadManager.recordOperator.updateCache(key, download, extraType);
    }

    /**
     * The list is read on the calling thread for the log line, so a null list throws before any
     * background work. In the background each element is cast to LongDownloadObject, so any other
     * subclass throws there. The callback runs in onPostExecute, after deleteTasks has returned.
     */
    public void removeDownloadTasksAsync(List<DownloadObject> tasks, final RemoveCallback callback, final boolean keepFile) {
        Logger2.info("VideoDownloadController", "VideoDownloadController-->removeDownloadTaskAsync : " + tasks.size());
        new BackgroundTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void[] params) {
                List<LongDownloadObject> downloadObjects = new ArrayList<>();
                for (DownloadObject o : tasks) {
                    downloadObjects.add((LongDownloadObject) o);
                }
                Logger2.info("VideoDownloadController", "VideoDownloadController-->: " + downloadObjects.size());
                deleteTasks(downloadObjects, keepFile);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }.execute(new Void[0]);
    }

    public interface RemoveCallback {
        void onFinished();
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Goes through getDownloadList, so it can trigger the pending filter; every status other than
     * FINISHED counts, including paused and failed tasks.
     */
    public List<DownloadObject> getUnfinishedDownloads() {
        List<DownloadObject> tasks = new ArrayList<>();
        List<LongDownloadObject> list = getDownloadList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).status != DownloadStatus.FINISHED) {
                tasks.add(list.get(i));
            }
        }
        return tasks;
    }

    /**
     * Also goes through getDownloadList, so it can trigger the pending filter; only FINISHED tasks
     * are kept.
     */
    public List<DownloadObject> getFinishedDownloads() {
        List<DownloadObject> tasks = new ArrayList<>();
        List<LongDownloadObject> downList = getDownloadList();
        for (LongDownloadObject task : downList) {
            Logger2.debug("VideoDownloadController", task.getBaseName() + "getFinishedDownloadList ： " + (task instanceof LongDownloadObject));
            if (task.status == DownloadStatus.FINISHED) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public List<LongDownloadObject> getDownloadList() {
        // after a reload, keep only tasks whose download way is 1, 2 or 4
        if (needsRefresh) {
            List<LongDownloadObject> filterList = new ArrayList<>();
            // Iterates over a snapshot copy and then swaps in a new list, so callers holding the
            // old list see no change. Example: tasks with ways 1, 3 and 4 leave only the first and
            // the last.
            List<LongDownloadObject> temp = new ArrayList<>(this.tasks);
            for (LongDownloadObject task : temp) {
                if (task.downloadWay == 1 || task.downloadWay == 4 || task.downloadWay == 2) {
                    filterList.add(task);
                }
            }
            needsRefresh = false;
            this.tasks = filterList;
        }
        return this.tasks;
    }

    /**
     * Rebuilds the whole unfinished list on every call; the network and storage callbacks use it
     * as their guard.
     */
    public int getUnfinishedCount() {
        return getUnfinishedDownloads().size();
    }

    /**
     * Does nothing without a queue. Otherwise it detaches the listener, empties the list, posts
     * what 6 (the code reloadTasks sends after a list change) and then exits the queue.
     */
    public void release() {
        if (downloader != null) {
            downloader.removeListener(taskStore);
            tasks.clear();
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(6);
            }
            downloader.exit();
        }
    }

    /**
     * Callbacks either reload the whole list through reloadTasks or merge one task through
     * notifyTaskChanged; the network and storage callbacks add pausing, UI messages and dialogs.
     */
    private class InnerListener implements DownloadListener2<LongDownloadObject> {
        @Override
        public void onAdd2(List<LongDownloadObject> object) {
            if (downloader != null) {
                reloadTasks();
                // Posts what 1 with no object to the base class handler after the reload.
                handler.obtainMessage(1, null).sendToTarget();
            }
        }

        @Override
        public void onLoad2(List<LongDownloadObject> object) {
            reloadTasks();
            // Unlike onAdd2, this attaches the loaded list as the message object.
            Message msg = handler.obtainMessage(1, null);
            msg.obj = object;
            msg.sendToTarget();
        }

        @Override
        public void onPrepare2() {
            Logger2.info("VideoDownloadController", "onPrepare");
            // Reloads first, so checkAndDownload works on the fresh list.
            reloadTasks();
            checkAndDownload(null, context, false, true);
        }

        @Override
        public void onStart2(LongDownloadObject object) {
            Logger2.info("VideoDownloadController", "onStart status == " + object.status.ordinal());
            notifyTaskChanged(object, 0);
            // Start shows the progress notification, while pause and removal show the status
            // notification.
            DownloadNotifier.getInstance(context).showProgressNotification(object);
        }

        @Override
        public void onUpdate2(List<LongDownloadObject> tasks, int tick) {
            Logger2.info("VideoDownloadController", "onUpdate key:" + tick);
            if (tasks != null) {
                Logger2.info("VideoDownloadController", "onUpdate:" + tasks.size());
            }
            if (downloader != null) {
                reloadTasks();
            }
        }

        @Override
        public void onPause2(LongDownloadObject object) {
            Logger2.info("VideoDownloadController", "onStart status == " + object.status.ordinal());
            notifyTaskChanged(object, 0);
            DownloadNotifier.getInstance(context).showStatusNotification(object);
        }

        @Override
        public void onPauseAll() {
            Logger2.info("VideoDownloadController", "onPauseAll == ");
            reloadTasks();
        }

        @Override
        public void onTaskRemoved(LongDownloadObject object) {
            if (object != null) {
                // Removal resets the shared static counter before the task is merged.
                downloadingTick = 0;
                Logger2.info("VideoDownloadController", "onDownloading status == " + object.status.ordinal());
                notifyTaskChanged(object, 0);
                DownloadNotifier.getInstance(context).showStatusNotification(object);
            }
        }

        @Override
        public void onDelete2(List<LongDownloadObject> tasks) {
            // The debug line logs whether uiHandler is set, not whether it is null.
            Logger2.debug("VideoDownloadController", " ==>>onDelete " + (downloader == null) + " uiHandler NUll : " + (uiHandler != null));
            if (downloader != null) {
                reloadTasks();
                if (uiHandler != null) {
                    // Sent after the what 6 that reloadTasks has already posted, so the UI gets
                    // both codes on a delete.
                    uiHandler.sendEmptyMessage(8);
                }
                DownloadNotifier.getInstance(context).cancelProgressNotification();
            }
        }

        @Override
        public void onFinishAll2() {

        }

        @Override
        public void onComplete2(LongDownloadObject object) {
            Logger2.info("VideoDownloadController", object.fileName + "onComplete");

            // Reports success with the album id, the download URL and the fixed code "200", then
            // merges the task and swaps the progress notification for a completion one.
            DownloadManager.getInstance().notifyCallback(object.albumId, object.downloadUrl, "200");

            notifyTaskChanged(object, 0);
            DownloadNotifier.getInstance(context).cancelProgressNotification();
            DownloadNotifier.getInstance(context).showCompleteNotification(object);
        }

        @Override
        public void onError2(LongDownloadObject object) {
            Logger2.info("VideoDownloadController", object.fileName + "on error" + object.errorCode);

            String errorCode = object.errorCode;
            // Passes the task's own error code string through unchanged; no notification is shown
            // on error.
            DownloadManager.getInstance().notifyCallback(object.albumId, object.downloadUrl, errorCode);

            notifyTaskChanged(object, 0);
        }

        @Override
        public void onNoDowningTask() {
        }

        /**
         * Takes the queue's list directly and only marks it for filtering; the filter runs at the
         * next getDownloadList call. It dereferences downloader, and onLoad2, onPrepare2 and
         * onPauseAll call it without a null check.
         */
        private void reloadTasks() {
            tasks = downloader.getAllTasks();
            needsRefresh = true;

            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(6);
            }
        }

        /**
         * Sends what 11 first. With a task given, it pauses with code 9, sets "-1008" on that task
         * and then reloads. The dialog is shown even when the task is null.
         */
        @Override
        public void onTaskReset(LongDownloadObject object) {
            Logger2.info("VideoDownloadController", "onSDFull");
            if (downloader != null) {
                Logger2.info("VideoDownloadController", "onNetworkWifi>>>hasTaskRunning");
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 11;
                    uiHandler.sendMessage(msg);
                }
                if (object != null) {
                    setPaused(false);
                    pauseAbnormalTasks(9);
                    object.errorCode = "-1008";
                    reloadTasks();
                }
                if (dialogHelper != null) {
                    dialogHelper.showSdFullDialog();
                }
            }
        }

        @Override
        public void onNetworkWifi2() {
            Logger2.info("VideoDownloadController", "onNetworkWifi");
            if (downloader != null) {
                Logger2.info("VideoDownloadController", "onNetworkWifi>>>hasTaskRunning");
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 9;
                    uiHandler.sendMessage(msg);
                }
                if (dialogHelper != null) {
                    // onWifiTips has an empty body, so only the what 9 message has an effect here.
                    dialogHelper.onWifiTips();
                }
            }
        }

        @Override
        public void onNetworkNotWifi2() {
            Logger2.info("VideoDownloadController", "onNetworkNotWifi");
            // Only acts when unfinished tasks exist; pause code 8 is the same code the No button
            // of the mobile-network dialog uses.
            if (downloader != null && getUnfinishedCount() > 0) {
                setPaused(false);
                pauseAbnormalTasks(8);

                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 10;
                    uiHandler.sendMessage(msg);
                }
                if (dialogHelper != null) {
                    dialogHelper.showMobileNetDialog();
                }
            }
        }

        @Override
        public void onNoNetwork2() {
            Logger2.info("VideoDownloadController", "onNoNetwork");
            // Same pattern as the mobile-network case, but with pause code 7, message 12 and the
            // network error dialog.
            if (downloader != null && getUnfinishedCount() > 0) {
                setPaused(false);
                pauseAbnormalTasks(7);
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 12;
                    uiHandler.sendMessage(msg);
                }
                if (dialogHelper != null) {
                    dialogHelper.showNetErrorDialog();
                }
            }
        }

        @Override
        public void onUnmountedSdCard2(boolean needShowSdCardError) {
            // Any other case cancels the storage notification, so an unmount with nothing pending
            // clears an earlier notice.
            if (needShowSdCardError && getUnfinishedCount() > 0) {
                DownloadNotifier.getInstance(context).showStorageNotification();
            } else {
                DownloadNotifier.getInstance(context).cancelStorageNotification();
            }
        }

        @Override
        public void onMountedSdCard2() {
            DownloadNotifier.getInstance(context).cancelStorageNotification();
        }

        /**
         * indexOf relies on LongDownloadObject equality; a task not in the list is ignored and
         * sends no message. A matching task is merged into the list's own instance, then what 5 is
         * sent with the incoming object and arg1 set to whatMsg, which every caller here passes as
         * 0.
         */
        private void notifyTaskChanged(LongDownloadObject object, int whatMsg) {
            int position = tasks.indexOf(object);
            if (position != -1) {
                LongDownloadObject temp = tasks.get(position);
                temp.copyFrom(object);
                Logger2.debug("VideoDownloadController", " InnerListener : " + (uiHandler != null) + " downloadStatus == " + object.status);
                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = object;
                    msg.arg1 = whatMsg;
                    uiHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Static, so it holds no reference to the controller; the activity is only held weakly.
     */
    public static class DialogHelper {
        private WeakReference<Activity> activityRef;

        public DialogHelper(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    
        /**
         * One button; the click and dismiss handlers are empty, so the dialog only informs.
         */
        public void showNetErrorDialog() {
            if (activityRef == null) return;
            Activity activity = activityRef.get();
            if (activity != null) {

                String confirm = activity.getResources().getString(R.string.kg_down_net_error_tips);
                String positiveBtn = activity.getResources().getString(R.string.kg_down_know);
                String negativeBtn = null;

                com.kg.v1.ui.DialogHelper.showDialog(activity, confirm, positiveBtn, negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
    
        public void showSdFullDialog() {
            if (activityRef == null) return;
            Activity activity = activityRef.get();
            if (activity != null) {

                // Strings come from DownloadManager's context, while the dialog is attached to the
                // activity.
                String confirm = DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_sdcard_is_full_error_tips);
                String positiveBtn = DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_know);
                String negativeBtn = null;

                com.kg.v1.ui.DialogHelper.showDialog(activity, confirm, positiveBtn, negativeBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        }
    
        public void onWifiTips() {
        }
    
        /**
         * The condition reduces to onlyWifi or DownloadManager.isEnabled(). Example: onlyWifi
         * false and enabled false means no dialog, and strict mode stays unchanged. Otherwise
         * strict mode is turned off before the dialog appears.
         */
        public void showMobileNetDialog() {
            if (activityRef == null) return;
            Activity activity = activityRef.get();
    
            if (activity != null) {
                boolean onlyWifi =  SettingsManager.getInstance().getBoolean("setting_only_download_in_wifi", false);
                if (onlyWifi || (!onlyWifi && DownloadManager.isEnabled())) {
                    DownloadManager.setStrict(false);

                    String confirm = DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_mobile_net_download_tips);
                    String positiveBtn = DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_yes);
                    String negativeBtn = DownloadManager.getInstance().getContext().getResources().getString(R.string.kg_down_no);

                    com.kg.v1.ui.DialogHelper.showDialog(activity, confirm, positiveBtn, negativeBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes turns auto-run on for the global DownloadManager's queue, which
                            // need not be the one passed to initController.
                            DownloadManager.getInstance().getTaskQueue().setAutoRun(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No turns auto-run off and pauses with code 8, the same code
                            // onNetworkNotWifi2 uses.
                            DownloadManager.getInstance().getTaskQueue().setAutoRun(false);
                            DownloadManager.getInstance().getTaskQueue().pauseAbnormalTasks(8);
                        }
                    }, null, null);

                }
            }
        }
    }
}
