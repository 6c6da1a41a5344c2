/*
 * Keeps one kind of download record in memory through beanStore and hands the records to
 * taskManager for scheduling. Each task manager callback becomes a listener call on the main
 * thread, and the changed record is saved first. Subclasses supply storage: loading, saving with a
 * create, update or delete type, deleting files and flagging records for deletion. Stored records
 * come into memory only through resume(). Start requests are refused while paused is set or
 * enabled is cleared, and the network watcher resumes tasks only when autoRun also allows it.
 */
package com.download.v1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.NetWorkTypeUtils.NetworkStatus;
import com.briledex.v1.global.SettingsManager;
import com.download.v1.engine.DownloadTask;
import com.download.v1.engine.concurrent.ConcurrentTaskManager;
import com.download.v1.engine.concurrent.TaskListener;
import com.download.v1.engine.store.BeanStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A queue of one record type: the records live in beanStore and in storage, taskManager schedules
 * them, and every change is saved and told to the listeners on the main thread. The first
 * resume loads the stored records; network and storage changes are watched from then on.
 */
public abstract class BaseDownloader<B extends DownloadTask> implements DownloadQueue<B> {

    /**
     * Result of loadFromPersistence: onLoaded with the stored records, or onLoadEmpty when there
     * are none.
     */
    public interface LoadCallback<B> {
        void onLoaded(List<B> beans);

        void onLoadEmpty();
    }

    /**
     * addTasks hands new records to taskManager and listeners only from this callback.
     */
    public interface SaveCallback<B> {
        void onSaved(List<B> beans);
    }

    /**
     * removeTasks deletes the stored records only once this is called for the deleted files.
     */
    public interface DeleteCallback<B> {
        void onDeleted(List<B> beans);
    }

    /**
     * Tells saveToPersistence whether the records are new, are to be deleted or have changed.
     */
    public enum PersistenceType {
        CREATE, DELETE, UPDATE
    }

    protected ConcurrentTaskManager<B> taskManager;
    protected BeanStore<B> beanStore;
    protected Context context;
    /**
     * Copy-on-write, so a listener can be added or removed while another thread walks the list.
     */
    private final List<DownloadListener2<B>> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These three flags are written by callers and read from the receiver and task manager
     * callbacks, hence volatile.
     */
    private volatile boolean paused;
    private volatile boolean enabled = true;
    private volatile boolean autoRun = true;
    /**
     * loadStarted makes resume load only once; loaded is set when the load has answered and tells
     * addListener to replay it.
     */
    private boolean loadStarted;
    private boolean loaded;
    private int limit;
    /**
     * The last network status seen, so a repeated broadcast of the same status does nothing.
     */
    private NetworkStatus networkStatus;
    private BroadcastReceiver watcher;

    public BaseDownloader(ConcurrentTaskManager<B> manager) {
        taskManager = manager;
        // Every task manager callback goes through post, so listeners run on the main thread and a
        // per-task event first stores that task's new state.
        taskManager.addListener(new TaskListener<B>() {
            @Override
            public void onStart(final B task) {
                post(task, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        l.onStart2(task);
                    }
                });
            }

            @Override
            public void onPause(final B task) {
                post(task, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        l.onPause2(task);
                    }
                });
            }

            @Override
            public void onProgress(final B task, long fileLength) {
                post(task, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        // onUpdate2 gets the one task and the number of records whose status is 2,
                        // counted when the event runs on the main thread.
                        l.onUpdate2(Collections.singletonList(task), countInStatus(2));
                    }
                });
            }

            @Override
            public void onStorageFull(final B task) {
                post(task, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        // A full storage reaches listeners as onTaskReset for that task.
                        l.onTaskReset(task);
                    }
                });
            }

            @Override
            public void onError(final B task, String errorCode) {
                post(task, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        l.onError2(task);
                    }
                });
            }

            @Override
            public void onComplete(final B task) {
                post(task, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        l.onComplete2(task);
                    }
                });
            }

            @Override
            public void onIdle() {
                post(null, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        l.onNoDowningTask();
                    }
                });
                // Idle and all-complete carry no task, so nothing is saved; the onStop hook runs
                // at once on the caller's thread, before the posted listener calls.
                onStop();
            }

            @Override
            public void onAllComplete() {
                post(null, new Event<B>() {
                    public void tell(DownloadListener2<B> l) {
                        l.onFinishAll2();
                    }
                });
                onStop();
            }
        });
    }

    private interface Event<B extends DownloadTask> {
        void tell(DownloadListener2<B> listener);
    }

    /**
     * Saves task, when given, then tells every listener, on the main thread.
     */
    private void post(final B task, final Event<B> event) {
        // Both the save and the listener calls run later on the main looper in posting order, so
        // the events for a task keep the order of the task manager's callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    saveToPersistence(Collections.singletonList(task), PersistenceType.UPDATE, null);
                }
                for (DownloadListener2<B> listener : listeners) {
                    event.tell(listener);
                }
            }
        });
    }

    /**
     * Walks every record in beanStore on each call; with no records it returns 0.
     */
    private int countInStatus(int status) {
        int count = 0;
        for (B bean : beanStore.getAll()) {
            if (bean.getStatus() == status) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds one task manager entry per record from its key and current status.
     */
    private List<com.download.v1.bean.DownloadTask<B>> toTaskBeans(List<B> beans) {
        List<com.download.v1.bean.DownloadTask<B>> taskBeans = new ArrayList<>();
        for (B bean : beans) {
            taskBeans.add(new com.download.v1.bean.DownloadTask<B>(bean.getKey(), bean.getStatus()));
        }
        return taskBeans;
    }

    protected abstract void loadFromPersistence(LoadCallback<B> callback);

    protected abstract boolean saveToPersistence(List<B> beans, PersistenceType type, SaveCallback<B> callback);

    protected abstract boolean deleteLocalFile(List<B> beans, DeleteCallback<B> callback);

    protected abstract void markNeedDelete(List<B> beans);

    protected void onStart() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    public void onResume() {
    }

    public void onExit() {
    }

    /**
     * Stops every transfer and the watching of network and storage.
     */
    protected void release() {
        taskManager.stopAll();
        if (watcher != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored; clearing watcher makes a second release skip this.
                context.unregisterReceiver(watcher);
            } catch (IllegalArgumentException ignored) {
            }
            watcher = null;
        }
    }

    /**
     * Whether paused tasks start again by themselves when the network comes back and the queue
     * moves on to them after a task ends.
     */
    @Override
    public void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
        // The same flag also decides whether a network change resumes tasks in onNetworkChanged.
        taskManager.setAutoNext(autoRun);
    }

    /** Pauses running and waiting tasks, giving them the status code reason. */
    @Override
    public void pauseAbnormal(int reason) {
        // Pauses through the task manager, runs the onPause hook, then posts onPauseAll; the
        // paused flag is left as it is, so later starts are still accepted.
        taskManager.pauseAll(reason);
        onPause();
        post(null, new Event<B>() {
            public void tell(DownloadListener2<B> l) {
                l.onPauseAll();
            }
        });
    }

    @Override
    public void pauseAll() {
        // pauseAll is pauseAbnormal with reason 5.
        pauseAbnormal(5);
    }

    @Override
    public boolean startTask(String id) {
        if (paused || !enabled) {
            return false;
        }
        // Read before starting so the onStart hook fires only when this start moves the manager
        // from idle to working: idle and accepted fires it, already working does not.
        boolean wasWorking = taskManager.isWorking();
        boolean started = taskManager.startTask(id);
        if (started && !wasWorking) {
            onStart();
        }
        return started;
    }

    @Override
    public void startAll() {
        // Unlike startTask, which returns false, this does nothing and reports nothing while
        // paused or disabled.
        if (!paused && enabled) {
            taskManager.startAll();
        }
    }

    @Override
    public boolean pauseTask(String id, boolean byUser) {
        return taskManager.pauseTask(id, byUser);
    }

    @Override
    public boolean isQueueAvailable() {
        // Availability looks at paused and the task manager's room only, not at enabled.
        return !paused && taskManager.canStartMore();
    }

    @Override
    public void clearAll() {
        // Stops the transfers but leaves the records in beanStore and in storage.
        taskManager.stopAll();
    }

    @Override
    public void addListener(final DownloadListener2<B> listener) {
        listeners.add(listener);
        if (loaded) {
            // A listener that comes after the load still gets it.
            tellLoaded(listener);
        }
    }

    /**
     * Tells listener the loaded records, then that the queue is ready, on the main thread.
     * onLoad2 may post work of its own there (the controller restarts the interrupted tasks while
     * the queue has room), so onPrepare2, which starts the waiting ones, is posted after it.
     */
    private void tellLoaded(final DownloadListener2<B> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // getAllTasks is read when this runs, so it reflects records added between posting
                // and running.
                listener.onLoad2(getAllTasks());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPrepare2();
                    }
                });
            }
        });
    }

    @Override
    public void removeListener(DownloadListener2<B> listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPaused(boolean paused) {
        // Setting false only clears the flag and restarts nothing; resumeAll does that.
        this.paused = paused;
        if (paused) {
            // Only running tasks pause here, and unlike pauseAbnormal no onPauseAll is sent.
            taskManager.pauseAllRunning();
            onPause();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void setConcurrency(int count) {
        taskManager.setMaxRunning(count);
    }

    @Override
    public boolean hasTaskInStatus(int status) {
        return countInStatus(status) > 0;
    }

    @Override
    public boolean hasTask(String taskId) {
        // Looks only at beanStore, so before the first load answers it reports false for records
        // that exist only in storage.
        return beanStore.getBean(taskId) != null;
    }

    @Override
    public boolean setTaskFlag(String taskId, boolean isDeleted) {
        B bean = beanStore.getBean(taskId);
        // An unknown id returns false without saving.
        if (bean == null) {
            return false;
        }
        if (isDeleted) {
            markNeedDelete(Collections.singletonList(bean));
        }
        // With isDeleted false the record is still saved as an update; the result is whatever the
        // save returns.
        return saveToPersistence(Collections.singletonList(bean), PersistenceType.UPDATE, null);
    }

    @Override
    public List<B> getAllTasks() {
        return beanStore.getAll();
    }

    @Override
    public boolean isEmpty() {
        return getAllTasks().isEmpty();
    }

    @Override
    public boolean addTasks(List<B> tasks) {
        List<B> added = new ArrayList<>();
        if (tasks != null) {
            for (B task : tasks) {
                // Skips nulls and keys already present, including repeats within the same list:
                // for [a, a, b] with b already stored, only the first a is added.
                if (task != null && beanStore.getBean(task.getKey()) == null) {
                    beanStore.put(task);
                    added.add(task);
                }
            }
        }
        // A null list, or one where every entry is skipped, returns false and saves nothing.
        if (added.isEmpty()) {
            return false;
        }
        // The records are in beanStore at once, but taskManager and onAdd2 see them only when the
        // save calls back, and onAdd2 runs on that callback's thread rather than being posted; the
        // return value is the save's.
        return saveToPersistence(added, PersistenceType.CREATE, new SaveCallback<B>() {
            @Override
            public void onSaved(final List<B> beans) {
                taskManager.addTasks(toTaskBeans(beans));
                for (DownloadListener2<B> listener : listeners) {
                    listener.onAdd2(beans);
                }
            }
        });
    }

    /**
     * Takes the tasks out of the queue and storage; with deleteFile their files go too, the
     * records being flagged first so that a load after an interrupted delete drops them.
     */
    @Override
    public boolean removeTasks(List<String> taskIds, boolean deleteFile) {
        final List<B> removed = new ArrayList<>();
        for (String id : taskIds) {
            // Unknown ids are skipped here, yet the whole id list still goes to the task manager
            // below.
            B bean = beanStore.remove(id);
            if (bean != null) {
                removed.add(bean);
            }
        }
        // When no id is known, nothing else is touched and false is returned.
        if (removed.isEmpty()) {
            return false;
        }
        taskManager.removeTasksById(taskIds);
        if (deleteFile) {
            // Order: flag, store the flag, delete the files, then delete the records in the
            // callback, so after an interruption the flagged record is left for a later load to
            // drop.
            markNeedDelete(removed);
            saveToPersistence(removed, PersistenceType.UPDATE, null);
            deleteLocalFile(removed, new DeleteCallback<B>() {
                @Override
                public void onDeleted(List<B> beans) {
                    saveToPersistence(beans, PersistenceType.DELETE, null);
                }
            });
        } else {
            saveToPersistence(removed, PersistenceType.DELETE, null);
        }
        // onDelete2 is posted to the main thread, and true is returned whatever the saves
        // returned.
        post(null, new Event<B>() {
            public void tell(DownloadListener2<B> l) {
                l.onDelete2(removed);
            }
        });
        return true;
    }

    @Override
    public boolean isRunning() {
        return taskManager.isWorking();
    }

    @Override
    public boolean hasRunningTask() {
        return taskManager.getRunningCount() > 0;
    }

    @Override
    public int getRunningCount() {
        return taskManager.getRunningCount();
    }

    @Override
    public void resumeAll() {
        // Clears paused and resumes through the task manager whatever enabled and autoRun are.
        paused = false;
        taskManager.resume2();
    }

    /**
     * The first call loads the stored records and starts watching network and storage.
     */
    @Override
    public void resume() {
        // Later calls only run the onResume hook.
        if (loadStarted) {
            onResume();
            return;
        }
        // Set before loading, so a second resume during a slow load does not load again.
        loadStarted = true;
        watch();
        loadFromPersistence(new LoadCallback<B>() {
            @Override
            public void onLoaded(List<B> beans) {
                for (B bean : beans) {
                    beanStore.put(bean);
                }
                // The records go into beanStore and then the task manager before loaded is set. A
                // listener added after that point gets the same replay through addListener.
                taskManager.addTasks(toTaskBeans(beans));
                loaded = true;
                for (DownloadListener2<B> listener : listeners) {
                    tellLoaded(listener);
                }
            }

            @Override
            public void onLoadEmpty() {
                loaded = true;
                for (DownloadListener2<B> listener : listeners) {
                    // With nothing stored, onPrepare2 is called directly on the callback's thread,
                    // with no onLoad2.
                    listener.onPrepare2();
                }
            }
        });
    }

    @Override
    public void exit() {
        onExit();
    }

    private void watch() {
        // Registering for the sticky connectivity broadcast delivers the current status at once;
        // with this baseline that first delivery is dropped when nothing has changed.
        networkStatus = NetWorkTypeUtils.getNetworkStatus(context);
        watcher = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The same receiver serves both filters, so it dispatches on the action.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    onNetworkChanged(NetWorkTypeUtils.getNetworkStatus(context));
                } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                    for (DownloadListener2<B> listener : listeners) {
                        listener.onMountedSdCard2();
                    }
                } else {
                    // Any other action is an unmount or removal: every task pauses with reason 10
                    // and listeners get onUnmountedSdCard2(true).
                    taskManager.pauseAll(10);
                    for (DownloadListener2<B> listener : listeners) {
                        listener.onUnmountedSdCard2(true);
                    }
                }
            }
        };
        context.registerReceiver(watcher, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI, so the filter needs this data scheme to match them.
        mediaFilter.addDataScheme("file");
        context.registerReceiver(watcher, mediaFilter);
    }

    private void onNetworkChanged(NetworkStatus status) {
        if (status == networkStatus) {
            return;
        }
        networkStatus = status;
        // Read on every change, so a new setting takes effect at the next network change.
        boolean onlyWifi = SettingsManager.getInstance().getBoolean("setting_only_download_in_wifi", false);
        for (DownloadListener2<B> listener : listeners) {
            if (status == NetworkStatus.OFF) {
                listener.onNoNetwork2();
            } else if (status == NetworkStatus.WIFI) {
                listener.onNetworkWifi2();
            } else {
                listener.onNetworkNotWifi2();
            }
        }
        // Listeners are told either way; tasks resume on Wi-Fi, on another network only when
        // onlyWifi is false, and never when the network is off.
        if (autoRun && !paused && enabled && (status == NetworkStatus.WIFI || status != NetworkStatus.OFF && !onlyWifi)) {
            taskManager.resume2();
        }
    }
}
