/*
 * Keeps ShortDownloadObject download records in step with a storage queue and a concurrent task
 * manager capped at five running tasks. The constructor installs an end-time sorter, a task
 * creator and a bean store in the base class, then listens for preference changes.
 * loadFromPersistence reads records from cacheOperator, restores their status codes and purges
 * those flagged for deletion. saveToPersistence queues insert, update or delete operations on the
 * same store. VideoTaskCreator builds an engine per task id from the shared bean store, and the
 * Wi-Fi-only preference pauses or allows automatic running on mobile networks.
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
import com.download.v1.bean.ShortDownloadObject;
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
 * Downloader for ShortDownloadObject records, stored through com.download.v1.storage.DownloadManager.cacheOperator.
 * SecondaryDownloader repeats this logic for LongDownloadObject with a different store and sort
 * order.
 */
public class VideoDownloader extends BaseDownloader<ShortDownloadObject> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Queue for storage operations on cacheOperator; also passed to every download engine built by
     * VideoTaskCreator.
     */
    private TaskManager persistence;

    public VideoDownloader(Context context, TaskManager database) {
        super(new ConcurrentTaskManager());
        // beanStore is read only when a comparison runs, so installing the sorter before beanStore
        // is assigned works as long as nothing sorts during construction.
        taskManager.setSorter(new TaskSorter<DownloadTask<ShortDownloadObject>>() {
            @Override
            public int compare(DownloadTask<ShortDownloadObject> o1, DownloadTask<ShortDownloadObject> o2, DownloadTask<ShortDownloadObject> o3) {
                ShortDownloadObject v1 = beanStore.getBean(o1.getName());
                ShortDownloadObject v2 = beanStore.getBean(o2.getName());
                // Orders by endTime, later first: endTime 300 against 500 gives 1, and 500 against
                // 300 gives -1, the reverse of SecondaryDownloader's addTime order.
                return (int) (v1.endTime - v2.endTime < 0 ? 1 : -1);
            }
        });

        // Limits running tasks to 5; SecondaryDownloader sets no limit of its own.
        taskManager.setMaxRunning(5);
        this.context = context;
        this.persistence = database;
        taskManager.setTaskCreator(new VideoTaskCreator());
        // SharedPreferences keeps listeners only weakly, so this registration works only while the
        // downloader stays referenced elsewhere.
        SettingsManager.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

        // Keys records by getKey(), the value loadFromPersistence passes to removeTasks and
        // VideoTaskCreator looks up as a task id.
        beanStore = new BeanStore() {
            public String keyOf(ShortDownloadObject bean) {
                return bean.getKey();
            }

            @Override
            public String getKey(Object t) {
                return keyOf((ShortDownloadObject) t);
            }
        };
    }


    /**
     * Inner, non-static class so it can read this downloader's beanStore, context and persistence.
     */
    public class VideoTaskCreator implements TaskStore<ShortDownloadObject> {

        @Override
        public TaskEngine getTaskEngine(String taskId) {
            TaskEngine downloadTask;
            Logger2.debug("VideoDownloader","createDownloadTask taskId:" + taskId);
            // An id with no record in the bean store yields a null engine.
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
        public DownloadTask<ShortDownloadObject> getTaskBean(String taskId) {
            ShortDownloadObject task = beanStore.getBean(taskId);
            DownloadTask downloadTask;
            if (task == null) {
                Logger2.debug("VideoDownloader","createTaskBean  task ==null");
                downloadTask = null;
            } else {
                // Pairs the id with the record's current status code, which for loaded records is
                // the code restored in loadFromPersistence.
                downloadTask = new DownloadTask(taskId, task.getStatusCode());
            }
            return downloadTask;
        }
    }


    @Override
    protected void loadFromPersistence(final LoadCallback<ShortDownloadObject> callback) {
        // Asynchronous: the callback below runs when the queued LoadTask reports, with loadData
        // cast to an ArrayList of records.
        persistence.submit(new LoadTask(com.download.v1.storage.DownloadManager.cacheOperator, new Operation.OperationCallback() {
            @Override
            public void onResult(int result, Object loadData) {
                ArrayList<ShortDownloadObject> beans = (ArrayList<ShortDownloadObject>) loadData;
                // A null or empty result goes to onLoadEmpty; when callback is null neither
                // outcome is reported.
                if (!CollectionUtils.isEmpty(beans)) {
                    ArrayList<ShortDownloadObject> toDel = new ArrayList<>();
                    for (ShortDownloadObject mData : beans) {
                        // Clears any error code left from an earlier session.
                        mData.errorCode = "";
                        // Restore the numeric status code from the stored state
                        switch (mData.status) {
                            // A status with no case below keeps the status code it was stored
                            // with.
                            case WAITING:
                                mData.setStatusCode(-1);
                                break;
                            case PAUSING_NO_NETWORK:
                                mData.setStatusCode(7);
                                break;
                            // Code 8 matches the value onSharedPreferenceChanged passes to
                            // pauseAbnormal for the Wi-Fi-only pause.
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
                            // DEFAULT and STARTING both map to 0, so a record stored while
                            // starting is restored as not started.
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

                        // markNeedDelete sets this flag, so records marked there and still in
                        // storage are picked up here.
                        if (mData.needDelete == 1) {
                            toDel.add(mData);
                        }
                    }
                    // Records flagged with needDel=1 are left out and deleted for good
                    if (beans.removeAll(toDel)) {
                        // removeAll returns false when toDel is empty, so removeTasks runs only if
                        // at least one flagged record was taken out.
                        ArrayList<String> delArr = new ArrayList<>();
                        for (ShortDownloadObject dob : toDel) {
                            delArr.add(dob.getKey());
                        }
                        // Only the keys of the dropped records are passed on.
                        removeTasks(delArr, true);
                        Logger2.debug("VideoDownloader","to del needDel=1 record succ\uff01delete task total\uff1a" + toDel.size());
                    }

                    if (callback != null) {
                        // The list handed over no longer holds flagged records: 4 loaded with 1
                        // flagged reports 3.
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
    protected boolean saveToPersistence(final List<ShortDownloadObject> beans, PersistenceType type, final SaveCallback<ShortDownloadObject> callback) {
        boolean result = true;

        // Null or empty input queues nothing and returns false; true only means an operation was
        // queued.
        if (beans == null || beans.size() == 0) {
            return false;
        }
        // A copy of the list goes to the queued task; the record objects are shared with the
        // caller.
        final List<ShortDownloadObject> toSave = new ArrayList<>();
        toSave.addAll(beans);
        switch (type) {
            case CREATE:
                // Only CREATE reports back: onSaved runs when the insert result is not -1, which
                // needs a non-null callback.
                persistence.submit(new InsertTask(com.download.v1.storage.DownloadManager.cacheOperator, new Operation.OperationCallback() {
                    @Override
                    public void onResult(int result, Object object) {
                        if (result != -1) {
                            // onSaved receives the caller's list, not the copy.
                            callback.onSaved(beans);
                            Logger2.debug("VideoDownloader","saveToPersistence>>> success!");
                            if (Logger2.isDebugEnabled()) {
                                for (ShortDownloadObject object2 : toSave) {
                                    Logger2.debug("VideoDownloader","name:" + object2.fileName + ";status:" + object2.getStatusCode());
                                }
                            }
                        }
                    }
                }, toSave));
                break;
            case DELETE:
                // DELETE and UPDATE queue with no operation callback, so the SaveCallback is never
                // called for them.
                persistence.submit(new DeleteTask(com.download.v1.storage.DownloadManager.cacheOperator, toSave, null));
                break;
            case UPDATE:
                persistence.submit(new UpdateTask(com.download.v1.storage.DownloadManager.cacheOperator, toSave, null));
                break;
            // Unlisted PersistenceType values queue nothing and return false.
            default:
                result = false;
        }

        return result;
    }

    @Override
    protected boolean deleteLocalFile(List<ShortDownloadObject> files, DeleteCallback<ShortDownloadObject> callback) {
        try {
            // Needed because List<ShortDownloadObject> is not a List<DownloadObject> under Java's
            // invariant generics.
            List<DownloadObject> toDel = new ArrayList<>();
            toDel.addAll(files);
            Logger2.warn("BaseDownloader", "deleteLocalFile   delete now");
            ProgressUtils.deleteFiles(toDel);
            // The callback is reached only when deleteFiles does not throw; an exception is
            // printed and true is still returned.
            if (callback != null) {
                callback.onDeleted(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void markNeedDelete(List<ShortDownloadObject> files) {
        // Sets the flag in memory only; loadFromPersistence drops and removes records that still
        // carry it.
        for (ShortDownloadObject shortDownloadObject : files) {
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
        // Only the Wi-Fi-only key is handled.
        if (TextUtils.equals(key,"setting_only_download_in_wifi")) {
            // Reads the value through SettingsManager, defaulting to false when unset.
            boolean wifiSwitch = SettingsManager.getInstance().getBoolean("setting_only_download_in_wifi", false);
            NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(DownloadManager.getInstance().getContext());
            // The Wi-Fi-only setting only matters while on a mobile network
            if (NetworkStatus.OFF != status && NetworkStatus.WIFI != status) {
                // On a mobile network, enabling the switch stops automatic running and pauses with
                // code 8; disabling it re-enables automatic running without resuming anything
                // here. Wi-Fi or no network leaves everything as is.
                setAutoRun(!wifiSwitch);
                if (wifiSwitch) {
                    pauseAbnormal(8);
                }
            }
        }
    }

}
