/*
 * Keeps LongDownloadObject download records in step with a storage queue and a concurrent task
 * manager. The constructor installs a sorter, a task creator and a bean store in the base class,
 * then registers for preference changes. Records come in through loadFromPersistence, which turns
 * stored states back into status codes and drops records flagged for deletion. They go out through
 * saveToPersistence, which queues insert, update or delete operations on recordOperator.
 * SecondaryTaskCreator reads the shared bean store by task id to build an engine, and a Wi-Fi-only
 * preference change pauses or allows automatic running while on a mobile network.
 */
package com.download.v1.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.download.v1.BaseDownloader;
import com.download.v1.DownloadManager;
import com.download.v1.TaskStore;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.DownloadTask;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.engine.TaskSorter;
import com.download.v1.engine.concurrent.ConcurrentTaskManager;
import com.download.v1.engine.store.BeanStore;
import com.download.v1.engine.task.TaskEngine;
import com.download.v1.http.HttpDownloadTask;
import com.download.v1.http.SingleHttpDownloadTask;
import com.download.v1.storage.DeleteTask;
import com.download.v1.storage.InsertTask;
import com.download.v1.storage.LoadTask;
import com.download.v1.storage.TaskManager;
import com.download.v1.storage.UpdateTask;
import com.download.v1.storage.operation.Operation;
import com.briledex.v1.utils.CollectionUtils;
import com.download.v1.utils.ProgressUtils;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.NetWorkTypeUtils.NetworkStatus;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Same flow as VideoDownloader, for LongDownloadObject records stored through
 * com.download.v1.storage.DownloadManager.recordOperator. Log tags still read "VideoDownloader".
 */
public class SecondaryDownloader extends BaseDownloader<LongDownloadObject> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Queue for storage operations on recordOperator; the same instance is handed to every
     * download engine the task creator builds.
     */
    private TaskManager persistence;

    public SecondaryDownloader(Context context, TaskManager database) {
        super(new ConcurrentTaskManager());
        // The sorter reads beanStore only when a comparison runs, so it can be installed before
        // beanStore is assigned below, provided nothing sorts before the constructor finishes.
        taskManager.setSorter(new TaskSorter<DownloadTask<LongDownloadObject>>() {
            @Override
            public int compare(DownloadTask<LongDownloadObject> o1, DownloadTask<LongDownloadObject> o2, DownloadTask<LongDownloadObject> o3) {
                LongDownloadObject v1 = beanStore.getBean(o1.getName());
                LongDownloadObject v2 = beanStore.getBean(o2.getName());
                // Orders by addTime: a record added at 100 compared with one added at 200 gives
                // -1, and the reverse pair gives 1.
                return (int) (v1.addTime - v2.addTime < 0 ? -1 : 1);
            }
        });
        this.context = context;
        this.persistence = database;
        // Engines and task beans are built on demand from a task id; see SecondaryTaskCreator.
        taskManager.setTaskCreator(new SecondaryTaskCreator());
        // SharedPreferences holds registered listeners only weakly, so this registration stays in
        // effect only while this downloader is referenced elsewhere.
        SettingsManager.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);


        // Keys records by getKey(), the same value loadFromPersistence passes to removeTasks and
        // the task creator looks up as a task id.
        beanStore = new BeanStore() {
            public String keyOf(LongDownloadObject bean) {
                return bean.getKey();
            }

            @Override
            public String getKey(Object t) {
                return keyOf((LongDownloadObject) t);
            }
        };
    }

    @Override
    protected void loadFromPersistence(final LoadCallback<LongDownloadObject> callback) {

        // Loading is asynchronous: the callback below runs when the queued LoadTask reports, with
        // loadData cast to an ArrayList of records.
        persistence.submit(new LoadTask(com.download.v1.storage.DownloadManager.recordOperator, new Operation.OperationCallback() {
            @Override
            public void onResult(int result, Object loadData) {
                ArrayList<LongDownloadObject> beans = (ArrayList<LongDownloadObject>) loadData;
                // A null or empty result goes to onLoadEmpty instead; with a null callback neither
                // outcome is reported.
                if (!CollectionUtils.isEmpty(beans)) {
                    ArrayList<LongDownloadObject> toDel = new ArrayList<>();
                    for (LongDownloadObject mData : beans) {
                        // Clears any error left from an earlier session before the record is
                        // handed back.
                        mData.errorCode = "";
                        // Restore the numeric status code from the stored state
                        switch (mData.status) {
                            // A status with no case below keeps whatever status code it was stored
                            // with.
                            case WAITING:
                                mData.setStatusCode(-1);
                                break;
                            case PAUSING_NO_NETWORK:
                                mData.setStatusCode(7);
                                break;
                            // Code 8 here is the same value onSharedPreferenceChanged passes to
                            // pauseAbnormal when the Wi-Fi-only switch is turned on.
                            case PAUSING_NO_WIFI:
                                mData.setStatusCode(8);
                                break;
                            case PAUSING_SDFULL:
                                mData.setStatusCode(9);
                                break;
                            case PAUSING_SDREMOVE:
                                mData.setStatusCode(10);
                                break;
                            case PAUSING:
                                mData.setStatusCode(5);
                                break;
                            // DEFAULT and STARTING both become 0, so a record saved while starting
                            // reads back like one never started.
                            case DEFAULT:
                            case STARTING:
                                mData.setStatusCode(0);
                                break;
                            case DOWNLOADING:
                                mData.setStatusCode(1);
                                break;
                            case FINISHED:
                                mData.setStatusCode(2);
                                break;
                            case FAILED:
                                mData.setStatusCode(3);
                                break;
                        }

                        // needDelete is set to 1 by markNeedDelete, so records marked that way and
                        // still in storage are picked up here.
                        if (mData.needDelete == 1) {
                            toDel.add(mData);
                        }
                    }
                    // Records flagged with needDel=1 are left out and deleted for good
                    if (beans.removeAll(toDel)) {
                        // removeAll matches by equals and returns false when toDel is empty, so
                        // removeTasks runs only when at least one flagged record was dropped.
                        ArrayList<String> delArr = new ArrayList<>();
                        for (LongDownloadObject dob : toDel) {
                            delArr.add(dob.getKey());
                        }
                        // removeTasks receives the records' keys, not the objects.
                        removeTasks(delArr, true);
                        Logger2.debug("VideoDownloader","to del needDel=1 record succ\uff01delete task total\uff1a" + toDel.size());
                    }

                    if (callback != null) {
                        // The callback receives the same list, now without flagged records: 5
                        // loaded with 2 flagged gives onLoaded with 3.
                        callback.onLoaded(beans);
                        Logger2.debug("VideoDownloader","loadFromPersistence \u52a0\u8f7d\u4e0b\u8f7d\u5bf9\u8c61\u7684\u4e2a\u6570\uff1a" + beans.size());
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadEmpty();
                        Logger2.debug("VideoDownloader","loadFromPersistence loadData is null");
                    }
                }
            }
        }));
    }

    @Override
    protected boolean saveToPersistence(final List<LongDownloadObject> beans, PersistenceType type, final SaveCallback<LongDownloadObject> callback) {
        boolean result = true;

        // Returns false without queuing anything for a null or empty list; otherwise true means an
        // operation was queued, not that it finished.
        if (beans == null || beans.size() == 0) {
            return false;
        }
        // Copies the list so the queued operation keeps its own set of records; the record objects
        // themselves are shared, so later field changes still show.
        final List<LongDownloadObject> toSave = new ArrayList<>();
        toSave.addAll(beans);
        switch (type) {
            case CREATE:
                // Only CREATE reports back: callback.onSaved fires when the insert result is not
                // -1, so callback must be non-null for CREATE.
                persistence.submit(new InsertTask(com.download.v1.storage.DownloadManager.recordOperator, new Operation.OperationCallback() {
                    @Override
                    public void onResult(int result, Object object) {
                        if (result != -1) {
                            // onSaved receives the caller's original list rather than the copy.
                            callback.onSaved(beans);
                            Logger2.debug("VideoDownloader","saveToPersistence>>> success!");
                            if (Logger2.isDebugEnabled()) {
                                for (LongDownloadObject object2 : toSave) {
                                    Logger2.debug("VideoDownloader","name:" + object2.fileName + ";status:" + object2.getStatusCode());
                                }
                            }
                        }
                    }
                }, toSave));
                break;
            case DELETE:
                // DELETE and UPDATE pass no operation callback, so the SaveCallback is never
                // invoked for them.
                persistence.submit(new DeleteTask(com.download.v1.storage.DownloadManager.recordOperator, toSave, null));
                break;
            case UPDATE:
                persistence.submit(new UpdateTask(com.download.v1.storage.DownloadManager.recordOperator, toSave, null));
                break;
            // Any other PersistenceType queues nothing and returns false.
            default:
                result = false;
        }

        return result;
    }

    @Override
    protected boolean deleteLocalFile(List<LongDownloadObject> files, DeleteCallback<LongDownloadObject> callback) {
        try {
            // Copies into a List<DownloadObject> because Java generics are invariant, so a
            // List<LongDownloadObject> cannot be passed where a List<DownloadObject> is expected.
            List<DownloadObject> toDel = new ArrayList<>();
            toDel.addAll(files);
            Logger2.warn("BaseDownloader", "deleteLocalFile   delete now");
            ProgressUtils.deleteFiles(toDel);
            // The callback runs only if deleteFiles returned without throwing; an exception is
            // printed and the method still returns true.
            if (callback != null) {
                callback.onDeleted(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void markNeedDelete(List<LongDownloadObject> files) {
        // Only sets the flag in memory; loadFromPersistence later drops and removes any record
        // that still carries it.
        for (LongDownloadObject shortDownloadObject : files) {
            shortDownloadObject.needDelete = 1;
        }
    }


    /**
     * Empty hook; onPause passes 1 and onStop passes 2.
     */
    protected void notifyStateChanged(int state) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyStateChanged(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyStateChanged(2);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {
        Logger2.debug("VideoDownloader","VideoDownloader exit");
        release();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the Wi-Fi-only key; other preference changes are ignored.
        if (TextUtils.equals(key,"setting_only_download_in_wifi")) {
            // Reads the new value through SettingsManager, not from the sharedPreferences
            // argument, defaulting to false when unset.
            boolean wifiSwitch = SettingsManager.getInstance().getBoolean("setting_only_download_in_wifi", false);
            NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(DownloadManager.getInstance().getContext());
            // The Wi-Fi-only setting only matters while on a mobile network
            if (NetworkStatus.OFF != status && NetworkStatus.WIFI != status) {
                // On a mobile network, turning the switch on stops automatic running and pauses
                // with code 8; turning it off re-enables automatic running but resumes nothing
                // here. On Wi-Fi or with no network nothing changes.
                setAutoRun(!wifiSwitch);
                if (wifiSwitch) {
                    pauseAbnormal(8);
                }
            }
        }
    }

    /**
     * Inner, non-static class so it can reach this downloader's beanStore, context and
     * persistence.
     */
    public class SecondaryTaskCreator implements TaskStore<LongDownloadObject> {

        @Override
        public TaskEngine getTaskEngine(String taskId) {
            TaskEngine downloadTask;
            Logger2.debug("VideoDownloader","createDownloadTask taskId:" + taskId);
            // A task id with no record in the bean store yields a null engine.
            DownloadObject task = beanStore.getBean(taskId);
            if (task == null) {
                Logger2.debug("VideoDownloader","createDownloadTask mBean is null");
                downloadTask = null;
            } else {
                Logger2.debug("VideoDownloader","createDownloadTask downloadWay:" + task.downloadWay);
                // downloadWay 1 builds a SingleHttpDownloadTask and 4 an HttpDownloadTask; any
                // other value yields null.
                switch (task.downloadWay) {
                    case 1:
                        downloadTask = new SingleHttpDownloadTask(context, task, persistence);
                        break;
                    case 4:
                        downloadTask = new HttpDownloadTask(context, task, persistence);
                        break;
                    default:
                        downloadTask = null;
                        break;
                }
            }
            return downloadTask;
        }

        @Override
        public DownloadTask<LongDownloadObject> getTaskBean(String taskId) {
            LongDownloadObject task = beanStore.getBean(taskId);
            DownloadTask downloadTask;
            if (task == null) {
                Logger2.debug("VideoDownloader","createTaskBean  task ==null");
                downloadTask = null;
            } else {
                // Wraps the id with the record's current status code, so a record restored by
                // loadFromPersistence starts from the code mapped there.
                downloadTask = new DownloadTask(taskId, task.getStatusCode());
            }
            return downloadTask;
        }
    }

}
