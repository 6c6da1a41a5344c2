/*
 * Sits between callers and a DownloadQueue. It decides from the network status and the
 * "setting_only_download_in_wifi" flag whether tasks start, and forwards every start, pause and
 * remove to the queue by task id. The handler built in the constructor routes messages 1, 18 and
 * 19 into autoStartTasks, scheduleTask and checkAndDownload. checkAndDownload hands a single task
 * to downloadWithNetworkPrompt, or with no task picks status-0 tasks from the tasks list. The
 * tasks list is the shared pool from which statuses are read and reset, and methods guard the
 * possibly null downloader before using it.
 */
package com.download.v1.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.download.v1.DownloadManager;
import com.download.v1.DownloadQueue;
import com.download.v1.DownloadListener2;
import com.download.v1.bean.ShortDownloadObject;
import com.download.v1.engine.DownloadTask;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.NetWorkTypeUtils.NetworkStatus;
import com.kg.v1.ui.DialogHelper;
import com.example.kgdownload.R;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载控制器基类
 */
public abstract class BaseDownloadController<B extends DownloadTask> {

    protected Context context;

    /**
     * Pool of candidate tasks whose statuses decide what autoStartTasks and checkAndDownload
     * start. This class only creates it empty, and it changes statuses on the elements in place.
     */
    protected List<B> tasks;
    protected DownloadListener2<B> taskStore;
    protected Handler handler;
    /**
     * Queue that does the actual downloading; it may be null, in which case the methods below skip
     * their queue calls and isQueueAvailable reports true.
     */
    protected DownloadQueue<B> downloader;

    public BaseDownloadController(Context context, DownloadQueue<B> downloader) {
        this.context = context;
        this.downloader = downloader;
        tasks = new ArrayList<B>();
        // Handler() binds to the Looper of the thread running this constructor, so the controller
        // must be built on a thread that has a Looper, and the cases below run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // For what 1, a List payload means a batch restart; any other payload is
                        // treated as a single task and is started only if the queue has room.
                        if (msg.obj instanceof List<?>) {
                            autoStartTasks((List<B>) msg.obj);
                        } else {
                            scheduleTask((B) msg.obj);
                        }
                        break;
                    case 18:
                        // ShortDownloadObject payloads pass false for prompting, so they start on
                        // any connected network without the mobile-data dialog; other task types
                        // may get it.
                        checkAndDownload((B) msg.obj, BaseDownloadController.this.context, false,
                                !(msg.obj instanceof ShortDownloadObject));
                        break;
                    case 19:
                        // A null task makes checkAndDownload start every status-0 task in tasks;
                        // prompting is on, so nothing starts while the network is OFF.
                        checkAndDownload(null, BaseDownloadController.this.context, false, true);
                        break;
                    default:
                        break;
                }
            }

        };
    }


    /***
     * 队列有空闲时，将状态为1或4的任务重置为0并重新开始下载
     *
     * @param downloadObjectTasks 为空时不做处理
     */
    private void autoStartTasks(List<B> downloadObjectTasks) {
        Logger2.info("IDownloadController", "#start autoStartDownloadTask#");
        // When the queue reports no free slot, the call only writes its two log lines.
        if (isQueueAvailable()) {
            List<B> downloadTasks = null;
            NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(context);
            // The argument only has to be non-null; the tasks to restart are taken from the tasks
            // field, not from this list.
            if (downloadObjectTasks != null) {
                boolean onlyDownloadInWifi = SettingsManager.getInstance().getBoolean(
                        "setting_only_download_in_wifi", false);
                // Returns with no downloader, no network, or a non-wifi network while wifi-only is
                // set. For example, mobile data with the setting true returns here before any
                // status is changed.
                if (downloader == null || NetworkStatus.OFF == status
                        || NetworkStatus.WIFI != status && onlyDownloadInWifi) {
                    return;
                }
                downloadTasks = new ArrayList<B>();
                for (B task : tasks) {
                    if (task.getStatus() == 1
                            || task.getStatus() == 4) {
                        // Status is set to 0 before the queue is asked to start the task; tasks in
                        // any status other than 1 or 4 are left untouched and not started.
                        task.setStatus(0);
                        downloadTasks.add(task);
                    }
                }
                if (NetworkStatus.WIFI == status || !onlyDownloadInWifi) {
                    if (downloadTasks == null) {

                        downloader.startAll();
                    } else {
                        // Each collected task is started by its id, in the order it appears in
                        // tasks.
                        for (DownloadTask task : downloadTasks) {
                            downloader.startTask(task.getId());
                        }
                    }
                }
            }
        }
        Logger2.info("IDownloadController", "#start autoStartDownloadTask#");
    }

    /***
     * 暂停非正常状态的下载任务
     *
     * @param reason
     */
    public void pauseAbnormalTasks(int reason) {
        Logger2.info("IDownloadController", "pauseAbnormallyDownloadTask : " + reason);
        if (downloader != null) {
            downloader.pauseAbnormal(reason);
        }
    }

    /**
     * Whether the queue restarts paused tasks by itself.
     */
    public void setAutoRun(boolean autoRun) {
        if (downloader != null) {
            downloader.setAutoRun(autoRun);
        }
    }

    /**
     * 队列有空闲位置时下载指定任务
     *
     * @param task 要下载的任务
     */
    protected void scheduleTask(B task) {
        Logger2.info("IDownloadController", "#start autoStartDownloadTask#");
        if (isQueueAvailable()) {/* 队列中有空余位置 */
            Logger2.info("IDownloadController", "queue is not full");
            // Prompting is off for ShortDownloadObject, so such a task goes straight to startTask
            // even on mobile data, as with message 18.
            checkAndDownload(task, context, false,
                    !(task instanceof ShortDownloadObject));
        }
        Logger2.info("IDownloadController", "#start autoStartDownloadTask#");
    }

    /**
     * 根据网络状态启动下载
     *
     * @param task              为空时启动状态为0的全部任务
     * @param needDownloadTask  为true时不收集状态为0的任务
     * @param needUserPrompted  是否需要提示用户
     */
    public void checkAndDownload(B task, Context contextLocal,
                                 boolean needDownloadTask, boolean needUserPrompted) {
        // The status is read from contextLocal, which also supplies the dialog strings later; the
        // context field is not used on this path.
        NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(contextLocal);
        if (task == null) {
            boolean onlyDownloadInWifi = SettingsManager.getInstance().getBoolean(
                    "setting_only_download_in_wifi", false);
            // Being offline blocks the batch only when prompting is requested. With
            // needUserPrompted false and wifi-only off, status-0 tasks are still passed to
            // startTask while the status is OFF.
            if (downloader != null && (NetworkStatus.OFF != status || !needUserPrompted)) {
                List<B> downList = new ArrayList<>();
                // With needDownloadTask true, downList stays empty, so the branches below start
                // nothing.
                if (!needDownloadTask) {
                    for (B task1 : tasks) {
                        if (task1.getStatus() == 0) {
                            downList.add(task1);
                            Logger2.info("IDownloadController", "checkAndDownload--downloadObject:" + task1.toString());
                        }
                    }
                }
                // Both branches start the same list. On mobile with wifi-only on, neither branch
                // matches, so status-0 tasks do not start, because this path shows no dialog.
                if (NetworkStatus.WIFI != status && !onlyDownloadInWifi && DownloadManager.isEnabled()) {
                    if (downList == null) {
                        downloader.startAll();
                    } else {
                        for (DownloadTask task1 : downList) {
                            downloader.startTask(task1.getId());
                        }
                    }
                } else if (NetworkStatus.WIFI == status || !onlyDownloadInWifi && !DownloadManager.isEnabled()) {
                    if (downList == null) {
                        downloader.startAll();
                    } else {
                        for (DownloadTask task1 : downList) {
                            downloader.startTask(task1.getId());
                        }
                    }
                }
            }
        } else {
            // A single task goes through the prompt logic, which reads the wifi-only setting again
            // for itself.
            downloadWithNetworkPrompt(status, contextLocal, task, needUserPrompted);
        }
    }

    /**
     * 暂停指定任务，任务为空时暂停全部下载
     */
    public void pauseDownload(B task, boolean byUser) {
        Logger2.info("IDownloadController", "pauseDownloadTask(B task)");
        if (downloader != null) {
            // A null task, or one with an empty id, pauses every download in the queue rather than
            // a single one.
            if (task != null && !TextUtils.isEmpty(task.getId())) {
                downloader.pauseTask(task.getId(), byUser);
            } else {
                downloader.pauseAll();
            }
        }
    }


    /**
     * 移动网络下按设置先提示用户，再下载任务
     */
    protected void downloadWithNetworkPrompt(NetworkStatus status,
                                             Context contextLocal, final B task, boolean needPromptOfUser) {
        boolean onlyDownloadInWifi = SettingsManager.getInstance().getBoolean(
                "setting_only_download_in_wifi", false);
        if (downloader != null) {
            // Nothing starts while the network is OFF or while DownloadManager has no activity,
            // even when no prompt is needed.
            if (NetworkStatus.OFF != status
                    && DownloadManager.getInstance().getActivity() != null) {
                if (needPromptOfUser) {
                    // On mobile with wifi-only on or DownloadManager enabled, the task starts only
                    // when the user taps yes; the no button has no listener, so the task stays
                    // unstarted.
                    if (NetworkStatus.WIFI != status && (onlyDownloadInWifi || !onlyDownloadInWifi && DownloadManager.isEnabled())) {
                        DownloadManager.setStrict(false);
                        // The dialog is hosted on DownloadManager's activity, while its texts come
                        // from contextLocal's resources.
                        DialogHelper.showDialog(DownloadManager.getInstance()
                                        .getActivity(),
                                contextLocal
                                        .getResources()
                                        .getString(
                                                R.string.kg_down_mobile_net_download_tips),
                                contextLocal.getResources().getString(
                                        R.string.kg_down_yes),
                                contextLocal.getResources().getString(
                                        R.string.kg_down_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only when the user confirms, possibly long after
                                        // this method returned; task is captured as final, and
                                        // downloader is read at tap time.
                                        downloader.startTask(task.getId());
                                    }
                                },
                                null, null, null);
                    } else if (NetworkStatus.WIFI == status || !onlyDownloadInWifi && !DownloadManager.isEnabled()) {
                        downloader.startTask(task.getId());
                    }
                } else {
                    // Without a prompt the task starts on any connected network, even mobile data
                    // with wifi-only set.
                    downloader.startTask(task.getId());
                }
            }
        }
    }

    public void deleteTasks(final List<B> downloadTasks,
                            boolean deleteTmpFile) {
        // downloadTasks must be non-null, because its size is read before the downloader check.
        Logger2.info("IDownloadController", "deleteDownloadTask : " + downloadTasks.size());
        if (downloader != null) {
            // Ids are gathered first so that the queue removes the whole batch in one call;
            // deleteTmpFile is passed through unchanged.
            List<String> originIds = new ArrayList<String>();
            for (B task : downloadTasks) {
                originIds.add(task.getId());
            }
            downloader.removeTasks(originIds,
                    deleteTmpFile);
        }
    }

    /**
     * 设置下载队列是否暂停
     */
    public void setPaused(boolean paused) {
        if (downloader != null) {
            downloader.setPaused(paused);
        }
    }

    /**
     * 是否正在下载中
     */
    public boolean isDownloading() {
        if (downloader != null) {
            return downloader.hasRunningTask();
        }
        return false;
    }

    /**
     * 获取正在下载中的任务数量
     */
    public int getDownloadingCount() {
        int count = 0;
        if (downloader != null) {
            // Stays 0 when no downloader is attached.
            count += downloader.getRunningCount();
        }
        return count;
    }

    public void resumeTask(B task) {
        Logger2.info("IDownloadController", "resumeDownloadTask : " + (downloader != null));
        if (downloader != null) {
            // Starts the task directly by id, with none of the network or queue-room checks that
            // checkAndDownload applies; task must be non-null.
            downloader.startTask(task.getId());
        }
    }

    public void pauseTask(B task) {
        // Passes byUser as true; a null task pauses everything, as in pauseDownload.
        pauseDownload(task, true);
    }

    public boolean isQueueAvailable() {
        // Defaults to true with no downloader, so scheduleTask still proceeds; autoStartTasks then
        // returns on its own null check.
        boolean isTaskQueueAvailable = true;
        if (downloader != null) {
            isTaskQueueAvailable = downloader.isQueueAvailable();
        }
        return isTaskQueueAvailable;
    }
}
