/*
 * Schedules download tasks across two queues, a waiting queue and a running queue capped at
 * maxRunning, and identifies each task by its name. startTask, startAll and resume2 take tasks
 * from the waiting queue and get an engine for each from the TaskStore on first use. A task moves
 * to the running queue when its engine's start returns 1, and a pause that returns 8 or 10 moves
 * it back to the tail of the waiting queue. Engines report back through innerListener, which
 * copies engine status into the bean's priority field, forwards events to TaskListeners and calls
 * notifyTaskFinished to choose a successor. Selection tries priority levels 7, 8, 9, 10 and then
 * 0, after the optional sorter has ordered the queue and the optional gate has had a chance to
 * veto.
 */
package com.download.v1.engine.concurrent;

import android.annotation.TargetApi;
import android.text.TextUtils;

import com.download.v1.engine.DownloadTask;
import com.download.v1.engine.TaskGate;
import com.download.v1.engine.TaskSorter;
import com.download.v1.TaskStore;
import com.briledex.v1.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 支持并发下载的控制实现
 * 排序方法：
 * 将下载队列中的任务进行排序
 * 计算并发（并发拦截器）:如果有拦截器否决了并发，取下一个任务
 * 找出符合条件的任务：启动下载
 */
public class ConcurrentTaskManager<B extends DownloadTask> implements TaskManager<B> {
    /**
     * Optional ordering used by pickNextTask; when it is null, selectNextTask does not sort and
     * picks in the waiting queue's current order.
     */
    protected TaskSorter<com.download.v1.bean.DownloadTask<B>> sorter;
    /**
     * Optional veto: intercept(task, runningQueue) returning true keeps that task out of the
     * running queue, both in selectNextTask and in startTask.
     */
    protected TaskGate<com.download.v1.bean.DownloadTask<B>> gate;
    /**
     * Cap on concurrent downloads, checked by startAll, resume2, startTask, removeTask and
     * canStartMore against the running queue's size; the default of 1 runs tasks one at a time.
     */
    protected int maxRunning = 1;
    /**
     * Beans whose engines were started; a bean leaves it when it is paused, completes, fails
     * without auto-next, or is removed.
     */
    protected volatile LinkedList<com.download.v1.bean.DownloadTask<B>> runningQueue;
    /**
     * Beans not running; pauses and failed starts append to the tail, so among equal levels the
     * longest-waiting bean is found first unless the sorter reorders.
     */
    protected LinkedList<com.download.v1.bean.DownloadTask<B>> waitQueue;
    /**
     * Supplies beans for unknown ids through getTaskBean and engines by task name through
     * getTaskEngine; any start or pause that needs a new engine dereferences it.
     */
    protected TaskStore<B> taskCreator;
    protected Comparator<com.download.v1.bean.DownloadTask<B>> sorterComparator;
    protected Comparator<com.download.v1.bean.DownloadTask<B>> priorityComparator;
    /**
     * Copy-on-write, so a listener added while a notification loop runs does not disturb that
     * loop; every loop still skips null entries.
     */
    protected CopyOnWriteArrayList<TaskListener<B>> listeners;
    /**
     * True while finished tasks should hand over to successors; notifyTaskFinished starts a
     * successor only while it is set, and pauses that empty the running queue clear it.
     */
    protected volatile boolean working;
    /**
     * Global switch: onPause needs it together with the task's own isAutoNext, notifyTaskFinished
     * only considers level 0 without it, and removeTask refills slots only with it.
     */
    protected volatile boolean autoNext;
    /**
     * Listener given to every engine this manager attaches; it turns engine callbacks into queue
     * moves and TaskListener notifications.
     */
    protected com.download.v1.engine.task.DownloadListener2<B> innerListener;

    /**
     * Builds empty queues and the callback bridge; working starts false and autoNext true, so
     * nothing runs until a start method is called.
     */
    public ConcurrentTaskManager() {
        if (runningQueue != null)
            runningQueue.clear();
        runningQueue = new LinkedList<com.download.v1.bean.DownloadTask<B>>();
        waitQueue = new LinkedList<com.download.v1.bean.DownloadTask<B>>();
        sorterComparator = new SorterComparator();
        priorityComparator = new PriorityComparator();
        listeners = new CopyOnWriteArrayList<TaskListener<B>>();
        working = false;
        autoNext = true;
        this.innerListener = new com.download.v1.engine.task.DownloadListener2<B>() {
            @Override
            public void onStart(B task) {
                // Each callback first copies the engine status into the bean's priority field,
                // which selectNextTask and pauseQueued later read as the task's level.
                com.download.v1.bean.DownloadTask<B> taskBean = findTask(task.getId());
                if (taskBean != null) {
                    taskBean.setPriority(task.getStatus());
                }
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onStart(task);
                    }
                }
            }

            @Override
            public void onPause(B task) {
                com.download.v1.bean.DownloadTask<B> taskBean = findTask(task.getId());
                if (taskBean != null) {
                    taskBean.setPriority(task.getStatus());
                }
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {

                        listener.onPause(task);
                    }
                }
                // A continuing notifyTaskFinished then requeues a paused running bean whose
                // priority is not 2 at the waiting tail and may start a successor.
                if (task.isAutoNext() && autoNext) {
                    Logger2.debug("XConcurrentMgrImpl", "Task pause and auto Next Task!! downloadWay:" + task.getDownloadWay());
                    notifyTaskFinished(taskBean, true);
                }
            }

            @Override
            public void onProgress(B task, long fileLength) {
                com.download.v1.bean.DownloadTask<B> taskBean = findTask(task.getId());
                if (taskBean != null) {
                    taskBean.setPriority(task.getStatus());
                }
                // A full storage stops every running task through pauseAllRunning before listeners
                // get onStorageFull, and this progress update is not forwarded.
                if (!task.isStorageFull()) {
                    for (TaskListener<B> listener : listeners) {
                        if (listener != null) {
                            listener.onProgress(task, fileLength);
                        }
                    }
                } else {
                    //存储空间不足,暂停全部下载任务
                    pauseAllRunning();
                    for (TaskListener<B> listener : listeners) {
                        if (listener != null) {
                            listener.onStorageFull(task);
                        }
                    }
                }
            }

            // Cancellation needs no queue work here; removeTask aborts the engine and removes the
            // bean itself.
            @Override
            public void onCancel(B task) {

            }

            @Override
            public void onError(B task, String retCode, boolean needcontinue) {
                com.download.v1.bean.DownloadTask<B> taskBean = findTask(task.getId());
                if (taskBean != null) {
                    taskBean.setPriority(task.getStatus());
                }
                // Without auto-next the manager parks the failed task itself: it leaves the
                // running queue, drops its engine so a later start builds a new one, and is
                // appended to the waiting queue once.
                if (runningQueue != null && !task.isAutoNext()) {
                    if (runningQueue.contains(taskBean)) {
                        taskBean.callback = null;
                        runningQueue.remove(taskBean);
                    }
                    if (taskBean != null && !waitQueue.contains(taskBean)) {
                        waitQueue.offer(taskBean);
                    }
                }
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onError(task, retCode);
                    }
                }


                // With auto-next, the engine's needcontinue decides in notifyTaskFinished whether
                // the failed bean goes back to the waiting queue.
                if (task.isAutoNext()) {
                    Logger2.debug("XConcurrentMgrImpl", "Task error and auto Next Task!! downloadWay:" + task.getDownloadWay());
                    notifyTaskFinished(taskBean, needcontinue);
                } else {
                    Logger2.debug("XConcurrentMgrImpl", "Task error not auto Next Task!! downloadWay:" + task.getDownloadWay());
                }

            }

            @Override
            public void onComplete(B task) {
                Logger2.debug("XConcurrentMgrImpl", "XTaskListener->onComplete");
                com.download.v1.bean.DownloadTask<B> taskBean = findTask(task.getId());
                if (taskBean!=null){
                    // Priority 2 marks a finished task: notifyTaskFinished never requeues it and
                    // pauseQueued skips it.
                    taskBean.setPriority(2);
                }
                // The status is forced to 2 inside the loop, before each listener's onComplete
                // call.
                for (TaskListener<B> listener : listeners) {
                    if (task.getStatus() != 2) {
                        task.setStatus(2);
                    }

                    if (listener != null) {
                        listener.onComplete(task);
                    }
                }

                if (taskBean != null) {
                    // needContinueNext is false, so the completed bean is not put back in the
                    // waiting queue; a successor starts only if working is still set.
                    notifyTaskFinished(taskBean, false);
                }

            }
        };
    }

    /**
     * 查找task，先查执行中的队列，再查等待队列
     * @param id
     */
    public com.download.v1.bean.DownloadTask<B> findTask(String id) {
        // A null id matches nothing; callers such as addTask treat the null result as "not
        // queued".
        if (id == null) {
            return null;

        } else {
            //现将查询执行中的队列
            if (runningQueue != null) {
                // The running queue is searched first, so a name present in both queues resolves
                // to the running bean; entries whose name is null can never match.
                for (com.download.v1.bean.DownloadTask<B> taskBean : runningQueue) {
                    if (getTaskId(taskBean) == null) {
                        continue;
                    }

                    if (TextUtils.equals(id, getTaskId(taskBean))) {
                        return taskBean;
                    }
                }
            }
            //执行中的队列没有，再查询等待队列
            for (com.download.v1.bean.DownloadTask<B> taskBean : waitQueue) {
                if (taskBean == null)
                    continue;
                if (getTaskId(taskBean) == null) {
                    continue;
                }

                if (id.equals(getTaskId(taskBean))) {
                    return taskBean;
                }

            }
        }

        return null;
    }


    /**
     * 返回下载项的唯一标识，如果null，把相关操作失败
     */
    public String getTaskId(com.download.v1.bean.DownloadTask<B> task) {
        // The bean's name is the identity used everywhere: findTask, addTask and addTasks compare
        // by it, so two beans with the same name count as duplicates.
        return task != null ? task.getName() : null;
    }


    @Override
    public synchronized List<com.download.v1.bean.DownloadTask<B>> getRunningTasks() {
        // Returns null rather than an empty list when nothing runs; otherwise it hands out the
        // running queue itself, which the synchronized methods keep changing.
        if (runningQueue == null || runningQueue.isEmpty()) {
            return null;
        }
        return runningQueue;
    }

    /**
     * 一个任务结束（无论下载成功或者失败，无论用户手动暂停），此方法会被调用
     * @param task
     * @param needContinueNext 是否需要继续下一个任务
     */
    public synchronized void notifyTaskFinished(com.download.v1.bean.DownloadTask<B> task, boolean needContinueNext) {
        Logger2.debug("XConcurrentMgrImpl", "notifyTaskFinished start");
        if (task == null)
            return;
        // A bean that is not running only gets its waiting-queue membership settled: added if
        // absent when continuing at priority 0, otherwise removed; no successor is started from
        // here.
        if (!runningQueue.contains(task)) {
            Logger2.debug("XConcurrentMgrImpl", "notifyTaskFinished finsh task is not currenttask : " + needContinueNext + " : " + task.getPriority());
            if (needContinueNext && task.getPriority() == 0) {
                if (!waitQueue.contains(task)) {
                    waitQueue.offer(task);
                }
            } else {
                waitQueue.remove(task);
            }
            return;
        }

        if (runningQueue.contains(task))
            runningQueue.remove(task);
        // Dropping the engine makes the next start obtain a new one from taskCreator.
        task.callback = null;

        //添加“非正常停止”的任务重新到waitQue。（如 下载失败pauseTaskAbnormally，下载进度停止 ）
        if (needContinueNext && task.getPriority() != 2) {
            if (waitQueue.contains(task)) {
            } else {
                Logger2.debug("XConcurrentMgrImpl", "task is no complement add back to todoQueue");
                waitQueue.offer(task);//放到队列尾部
            }
        }

        // working is false after a manual pause or stop; then only onIdle is sent, and only once
        // the last running task is gone.
        if (!working) {//不是自动运行的状态（手动点击了暂停），此处不用再开始任务了
            Logger2.debug("XConcurrentMgrImpl", "notifyTaskFinished not auto start next task");
            if (runningQueue.isEmpty()) {
                //从工作状态切换到非工作状态，通知一下同学们
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            }
            return;
        }


        //通知结束了，找下一个任务，开始它。
        com.download.v1.bean.DownloadTask<B> next = null;
        // Example without a sorter: waiting priorities [0, 9, 7] give the third bean, because
        // level 7 is tried before the others; with autoNext off only a priority-0 bean can be
        // chosen.
        if (autoNext) {
            if ((next = pickNextTask(7)) == null) {
                if ((next = pickNextTask(8)) == null) {
                    if ((next = pickNextTask(9)) == null) {
                        if ((next = pickNextTask(10)) == null) {
                            next = pickNextTask(0);
                        }
                    }

                }
            }
        } else {
            next = pickNextTask(0);
        }


        // With no successor, working is cleared and listeners get onAllComplete if the waiting
        // queue is empty, or onIdle if beans remain that no level matched or the gate vetoed.
        if (next == null) {
            Logger2.debug("XConcurrentMgrImpl", "notifyTaskFinished find next task =null");
            //没有下一个任务，自动还是要切换到非工作的状态，通知一下
            working = false;

            if (waitQueue.size() == 0) {
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onAllComplete();
                    }
                }
            } else {
                //从工作状态切换到非工作状态，通知一下同学们
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            }


            return;
        }
        // selectNextTask already removed the picked bean from the waiting queue, so unless a
        // running bean has that name, startTask does not find it and queues the bean from
        // taskCreator.getTaskBean.
        Logger2.debug("XConcurrentMgrImpl", "notifyTaskFinished auto start next task");
        //启动它(内部自动会移动到运行队列)
        if (next != null)
            startTask(next.getName());
    }

    @Override
    public void addListener(TaskListener<B> listener) {
        // Duplicates are not filtered; a listener added twice is notified twice per event.
        listeners.add(listener);
    }


    @Override
    public void setSorter(TaskSorter<com.download.v1.bean.DownloadTask<B>> sorter) {
        // Applies from the next pickNextTask; resume2 selects with markit false and so ignores it.
        this.sorter = sorter;
    }

    @Override
    public synchronized void setTaskCreator(TaskStore<B> taskCreator) {
        this.taskCreator = taskCreator;
    }

    @Override
    public synchronized void addTasks(List<com.download.v1.bean.DownloadTask<B>> tasks) {
        // A null or empty list is ignored; null entries and names already queued are skipped, and
        // the rest are appended to the waiting queue without being started.
        if (tasks == null || tasks.size() == 0)
            return;
        //添加任务到队列
        for (com.download.v1.bean.DownloadTask<B> task : tasks) {
            if (task == null)
                continue;
            if (findTask(getTaskId(task)) == null) {
                task.setListener(this);
                waitQueue.offer(task);//放到队列尾部
            }
        }

    }

    @Override
    public void setAutoNext(boolean autoNext) {
        // Volatile and unlocked; it affects the next onPause, notifyTaskFinished and removeTask.
        this.autoNext = autoNext;
    }


    @Override
    public boolean pauseAll(int err) {
        // Pauses the running tasks and the waiting tasks pauseQueued selects, passing err to each
        // engine's pauseAbnormally.
        return pauseQueued(err, true);
    }

    @TargetApi(9)
    public synchronized boolean pauseTaskAbnormally(int err, String taskId) {
        // Same queue moves as pauseTask, but the engine is paused through pauseAbnormally(err); an
        // engine is obtained on demand, so a bean that never ran can still be paused.
        Logger2.debug("XConcurrentMgrImpl", "pauseDownloadAbnormally ： " + err);
        try {
            com.download.v1.bean.DownloadTask<B> taskBean = findTask(taskId);
            if (taskBean == null) {
                Logger2.debug("XConcurrentMgrImpl", "!pause task error:current queue no found it!");
                return false;
            }
            if (taskBean.callback == null) {
                Logger2.debug("XConcurrentMgrImpl", "create inner downloadTask");
                com.download.v1.engine.task.TaskEngine<B> innerTask =
                        taskCreator.getTaskEngine(taskBean.getName());
                if (innerTask != null) {
                    taskBean.callback = innerTask;
                    taskBean.callback.setListener(innerListener);
                }
            }
            int result = taskBean.callback.pauseAbnormally(err);
            // Only results 8 and 10 count as paused; any other result leaves both queues unchanged
            // and returns false.
            if (result != 8 && result != 10) {
                Logger2.debug("XConcurrentMgrImpl", "pause(String taskId)>>> pause currentExecuted task fail!");
                return false;
            }

            // should be removed from mRunningQueue queue after pause task succ!!!
            taskBean.callback = null;//新下的时候要重新生成
            // On success the bean moves from the running queue to the waiting tail, or stays where
            // it is if already waiting; emptying the running queue clears working and sends
            // onIdle.
            if (runningQueue.contains(taskBean))
                runningQueue.remove(taskBean);
            if (!waitQueue.contains(taskBean)){
                waitQueue.offerLast(taskBean);//放到队列尾部
            }

            if (runningQueue.isEmpty()) {
                working = false;
                //从工作状态切换到非工作状态，通知一下同学们
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            }
            Logger2.debug("XConcurrentMgrImpl", "pauseDownloadAbnormally task succ!:" + taskId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * withRuning decides whether running tasks are included; waiting beans at priority 5, 2 or 3
     * are left alone, and false is returned when nothing qualifies.
     */
    public synchronized boolean pauseQueued(int err, boolean withRuning) {
        try {
            //复制两个队列，暂停过程中会改啊（先停止在执行中的，再停止等待的）
            LinkedList<com.download.v1.bean.DownloadTask<B>> runingcopy = new LinkedList<com.download.v1.bean.DownloadTask<B>>();
            // Running tasks come first in the copy, so they are paused and numbered before waiting
            // ones.
            if (withRuning)
                runingcopy.addAll(runningQueue);

            for (com.download.v1.bean.DownloadTask<B> xDownloadTask : waitQueue) {
                if (xDownloadTask.getPriority() != 5 &&
                        xDownloadTask.getPriority() != 2 &&
                        xDownloadTask.getPriority() != 3)
                    runingcopy.offerLast(xDownloadTask);//各优先级的任务的暂停顺序是按照其处在列表中的顺序
            }
            if (runingcopy.isEmpty()) {
                return false;
            }
            //排序，是按照位置排序，队列的第一个的position应最大，逐渐减小。
            int idx = runingcopy.size();
            for (int i = 0, j = runingcopy.size(); i < j; i++) {
                com.download.v1.bean.DownloadTask<B> task = runingcopy.get(i);
                if (task.position < 0) {
                    task.position = idx;
                    idx -= 1;
                }
            }

            //挨依停止
            for (int i = 0, j = runingcopy.size(); i < j; i++) {
                com.download.v1.bean.DownloadTask task = runingcopy.get(i);
                pauseTaskAbnormally(err, task.getName());
            }
            return true;

        } catch (Exception e) {
            Logger2.info("XConcurrentMgrImpl", "pauseDownloadAbnormally all task error????");
        }
        return false;


    }

    /**
     * Reports a full storage to every non-null listener with the error code set, and returns true
     * so the caller keeps the task waiting; a null item or free storage returns false.
     */
    protected boolean failTask(B download) {
        if (download != null && download.isStorageFull()) {
            for (TaskListener<B> listener : listeners) {
                if (listener != null) {
                    download.setErrorCode("-1008");
                    listener.onStorageFull(download);
                }
            }
            return true;
        }
        return false;
    }


    @Override
    @TargetApi(9)
    public synchronized boolean pauseTask(String downloadUrl_filepath, boolean synchold) {
        //查找这个任务
        try {
            com.download.v1.bean.DownloadTask<B> taskBean = findTask(downloadUrl_filepath);
            if (taskBean == null) {
                Logger2.debug("XConcurrentMgrImpl", "!pause task error:current queue no found it!");
                return false;
            }
            if (taskBean.callback == null) {
                Logger2.debug("XConcurrentMgrImpl", "create inner downloadTask");
                com.download.v1.engine.task.TaskEngine<B> innerTask =
                        taskCreator.getTaskEngine(taskBean.getName());
                if (innerTask != null) {
                    taskBean.callback = innerTask;
                    taskBean.callback.setListener(innerListener);
                }
            }
            // synchold is passed through to the engine; the success codes match
            // pauseTaskAbnormally's.
            int result = taskBean.callback.pause(synchold, new int[0]);
            if (result != 8 &&
                    result != 10) {
                Logger2.debug("XConcurrentMgrImpl", "pause(String taskId)>>> pause currentExecuted task fail!");
                return false;
            }

            // should be removed from mRunningQueue queue after pause task succ!!!
            taskBean.callback = null;//新下的时候要重新生成
            if (runningQueue.contains(taskBean))
                runningQueue.remove(taskBean);
            if (!waitQueue.contains(taskBean))
                waitQueue.offerLast(taskBean);//放到队列尾部

            if (runningQueue.isEmpty()) {
                working = false;
                //从工作状态切换到非工作状态，通知一下同学们
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            }

            Logger2.debug("XConcurrentMgrImpl", "pause task succ!:" + downloadUrl_filepath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first waiting bean whose priority equals lv exactly; markit false skips sorting
     * so the caller's order is kept.
     */
    protected synchronized com.download.v1.bean.DownloadTask<B> selectNextTask(int lv, boolean markit) {
        //按优化级选择要下载的任务
        //先按照排序器的排序
        if(sorter!=null&&markit){
            Collections.sort(waitQueue, sorterComparator);
        }
        //从前面选择优先级匹配的结果
        com.download.v1.bean.DownloadTask<B> task = null;
        for (com.download.v1.bean.DownloadTask<B> xDownloadTask : waitQueue) {
            Logger2.debug("XConcurrentMgrImpl", "task  id = " + xDownloadTask.getName());
            if (xDownloadTask.getPriority() == lv) {
                task = xDownloadTask;
                Logger2.debug("XConcurrentMgrImpl", "find next task success and id:" + task.getName());
                break;
            }
        }
        //执行运行中队列的拦截器
        if (task != null) {
            // A gate veto returns null even if later beans of the same level would pass, and the
            // vetoed bean stays waiting; an accepted bean is removed from the waiting queue and
            // the caller must put it back if its start fails.
            if (gate == null || !gate.intercept(task, runningQueue)) {
                waitQueue.remove(task);
            } else
                task = null;
        }
        return task;
    }

    @Override
    public void setMaxRunning(int number) {
        // Lowering the cap does not stop running tasks; it only blocks new starts until the
        // running count drops below it.
        this.maxRunning = number;
    }


    /**
     * Each bean goes through removeTask, so every removal may start a waiting task.
     */
    public synchronized void removeTasks(final List<com.download.v1.bean.DownloadTask<B>> tasks) {
        if (tasks == null || tasks.size() == 0)
            return;

        for (com.download.v1.bean.DownloadTask<B> task : tasks) {
            removeTask(task);
        }
    }

    /**
     * Starts at most one task per call: the loop breaks after the first successful start, and each
     * failure puts the bean back at the waiting tail and tries again.
     */
    public synchronized boolean startAll() {
        try {
            Logger2.info("XConcurrentMgrImpl", " startAll : " + runningQueue.size());
            //看看能否添加一个更多的下载
            com.download.v1.bean.DownloadTask<B> downloadTask = null;
            List<com.download.v1.bean.DownloadTask<B>> tried = new ArrayList<com.download.v1.bean.DownloadTask<B>>();
            while (runningQueue.size() < maxRunning) {//如果队列允许，启动一个优先级最高的任务，再没有符合优先级的退出
                Logger2.debug("XConcurrentMgrImpl", "add task run");
                //优先级7
                if ((downloadTask = pickNextTask(7)) == null) {
                    //优先级8
                    if ((downloadTask = pickNextTask(8)) == null) {
                        //优先级9
                        if ((downloadTask = pickNextTask(9)) == null) {
                            //优先级10
                            if ((downloadTask = pickNextTask(10)) == null) {
                                //优先级0
                                downloadTask = pickNextTask(0);
                            }
                        }
                    }
                }
                if (downloadTask == null)
                    break;//再选不出任务就退出
                // Stops the loop when a bean comes back a second time. Example without a sorter:
                // waiting A(7) whose engine refuses to start and B(0); A fails and is appended, is
                // picked again at level 7, is put back, and the call ends without trying B.
                if (tried.contains(downloadTask)) {
                    waitQueue.add(downloadTask);
                    break;
                }
                tried.add(downloadTask);
                if (downloadTask.callback == null) {
                    com.download.v1.engine.task.TaskEngine<B> innerTask = taskCreator.getTaskEngine(downloadTask.getName());
                    if (innerTask != null) {
                        downloadTask.callback = innerTask;
                        downloadTask.callback.setListener(innerListener);
                    }
                }

                if (downloadTask.callback == null) {
                    Logger2.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask is create fail ,mDownlaodTask　is null");
                    if (!waitQueue.contains(downloadTask))
                        waitQueue.add(downloadTask);
                    continue;//再选一个任务吧
                }

                //存储空间不足则放回等待队列
                if (failTask(downloadTask.callback.getItem())) {
                    if (!waitQueue.contains(downloadTask))
                        waitQueue.add(downloadTask);
                    continue;
                }
                if (1 != downloadTask.callback.start(new int[0])) {
                    Logger2.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start fail!");
                    if (!waitQueue.contains(downloadTask)) {
                        waitQueue.add(downloadTask);
                    }
                    continue;
                }
                runningQueue.offer(downloadTask);
                Logger2.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start success!");
                break;
            }
            // working follows whether anything runs; true is returned even when nothing started,
            // false only on an exception.
            working = !runningQueue.isEmpty();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Rejects a bean whose name is already queued; otherwise appends it to the waiting tail
     * without starting it.
     */
    public synchronized boolean addTask(com.download.v1.bean.DownloadTask<B> task) {
        String taskId = getTaskId(task);

        if (findTask(taskId) != null) {//已经有同名的任务在队列了

            Logger2.debug("XConcurrentMgrImpl", "addTask: task is already exist!");
            return false;
        }
        task.setListener(this);
        waitQueue.offer(task);//放到队列尾部
        return true;
    }

    @Override
    public synchronized boolean startTask(String id) {
        try {
            com.download.v1.bean.DownloadTask<B> tempTask = findTask(id);
            if (tempTask == null) {
                //要启动的任务不在列表，加进去开始下吧
                Logger2.debug("XConcurrentMgrImpl", "start task>>>no find the TaskBean");
                if (this.taskCreator != null) {
                    Logger2.debug("XConcurrentMgrImpl", "create taskBean");
                    tempTask = taskCreator.getTaskBean(id);
                    if (tempTask == null) {
                        Logger2.debug("XConcurrentMgrImpl", "create task fail!!");
                        return false;
                    }
                }
                if (tempTask == null) {
                    Logger2.debug("XConcurrentMgrImpl", "create task fail:ITaskCreator is null");
                    return false;
                }
                Logger2.debug("XConcurrentMgrImpl", "add new task to queue");
                this.addTask(tempTask);
            }

            //准备好对其过程任务监听
            if (tempTask.callback == null) {
                Logger2.debug("XConcurrentMgrImpl", "create inner downloadTask");
                com.download.v1.engine.task.TaskEngine<B> innerTask = taskCreator.getTaskEngine(tempTask.getName());
                if (innerTask != null) {
                    tempTask.callback = innerTask;
                    tempTask.callback.setListener(innerListener);
                }
            }


            if (tempTask.callback == null) {
                Logger2.debug("XConcurrentMgrImpl", "start(String taskId)>>>mDownloadTask is create fail ,mDownlaodTask　is null");
                return false;
            }

            // With storage full the bean stays waiting and the call returns false.
            if (failTask(tempTask.callback.getItem())) {
                Logger2.debug("XConcurrentMgrImpl", "SDFull-------------------->>>>>>>wait");
                if (!waitQueue.contains(tempTask))
                    waitQueue.add(tempTask);
                return false;
            }

            //加到执行中的队列（顺序是，加入之前，先决定有无资格加入此队列，有的话将正在运行的任务暂停，再将自己放到运行队列。）
            if (!runningQueue.contains(tempTask)) {

                // A gate veto or full slots parks the task in waitQueue and pauses its engine with
                // code 0. A pause result of 8 or 10 returns true with the task left waiting. If
                // the pause is refused, the call returns false with the task left waiting.
                if ((gate != null && gate.intercept(tempTask, runningQueue)) || runningQueue.size() >= maxRunning) {
                    //停止正常添加到队列，等待队列
                    if (!waitQueue.contains(tempTask))
                        waitQueue.add(tempTask);
                    Logger2.debug("XConcurrentMgrImpl", "queue task is full");
                    //如果正在运行　则暂停它
                    if (tempTask.callback == null) {
                        Logger2.debug("XConcurrentMgrImpl", "create inner downloadTask");
                        com.download.v1.engine.task.TaskEngine<B> innerTask = taskCreator.getTaskEngine(tempTask.getName());
                        if (innerTask != null) {
                            tempTask.callback = innerTask;
                            tempTask.callback.setListener(innerListener);
                        }
                    }

                    if (tempTask.callback != null) {
                        int pauseResult = tempTask.callback.pauseAbnormally(0);
                        if (pauseResult == 8
                                || pauseResult == 10) {
                            Logger2.debug("XConcurrentMgrImpl", "start(String taskId)>>>mCurrentExecuted pause success!");
                            return true;
                        }
                        Logger2.debug("XConcurrentMgrImpl", "start(String taskId)>>>mCurrentExecuted pause fail!");
                        if (working) {//如果暂停此执行中的任务失败，不再顶替它
                            Logger2.debug("XConcurrentMgrImpl", "start(String taskId)>>>mCurrentExecuted pause fail mIsWorking is true!");
                            return false;
                        }
                        return false;
                    }
                } else {
                    // The bean joins the running queue before its engine starts, so the capacity
                    // check of a later call already counts it.
                    runningQueue.offer(tempTask);
                }
            }

            // The bean leaves the waiting queue on every path that reaches this point; only a
            // start result of 1 counts as success.
            waitQueue.remove(tempTask);
            Logger2.debug("XConcurrentMgrImpl", "start(String taskId)>>>taskId:" + tempTask.getName());
            if (1 != tempTask.callback.start(new int[]{-1})) {
                Logger2.debug("XConcurrentMgrImpl", "start  task fail!:" + tempTask.getName());
                return false;
            }
            Logger2.debug("XConcurrentMgrImpl", "start success:" + tempTask.getName());
            // Setting working lets this task's finish hand over to a successor in
            // notifyTaskFinished.
            working = true;
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Selection that sorts with the sorter first; used by startAll and notifyTaskFinished.
     */
    protected synchronized com.download.v1.bean.DownloadTask<B> pickNextTask(int lv) {
        com.download.v1.bean.DownloadTask<B> task = selectNextTask(lv, true);
        return task;
    }


    /**
     * Aborts and drops the engine first, then removes the bean from whichever queue holds it.
     */
    public synchronized void removeTask(com.download.v1.bean.DownloadTask<B> task) {
        if (null == task)
            return;
        if (task.callback != null) {
            Logger2.debug("XConcurrentMgrImpl", "removeTask mTask is not null and abort it!");
            task.callback.abort();
            task.callback = null;
        }
        if (null == runningQueue)
            return;
        //非执行中的任务则从队列删除即可
        if (runningQueue.contains(task))
            runningQueue.remove(task);
        else
            waitQueue.remove(task);
        //执行中的任务被移除后，尝试启动下一个任务


        if (runningQueue.size() < maxRunning) {
            Logger2.debug("XConcurrentMgrImpl", "currentExecuted has removed!!");
            //如果还需要自动触发加入等待任务
            if (autoNext) {
                Logger2.debug("XConcurrentMgrImpl", "XConcurrentMgrImplremoveTask contains currentExecuted and mAuto is true!");
                if (!startAll()) {
                    //启动不成功，也许还要给个通知
                    working = false;
                    if (runningQueue.isEmpty()) {
                        for (TaskListener<B> listener : listeners) {
                            if (listener != null) {
                                listener.onIdle();
                            }
                        }
                    }
                    Logger2.debug("XConcurrentMgrImpl", "XConcurrentMgrImplremoveTask contains currentExecuted auto next task fail!");
                } else
                    Logger2.debug("XConcurrentMgrImpl", "XConcurrentMgrImplremoveTask contains currentExecuted auto next task success!");
            }
        }

    }

    @Override
    public synchronized void removeTasksById(final List<String> ids) {
        // Ids that match no queued bean are skipped; the found beans are removed in id order.
        if (ids == null || ids.size() == 0)
            return;
        List<com.download.v1.bean.DownloadTask<B>> tasks = new ArrayList<com.download.v1.bean.DownloadTask<B>>();
        com.download.v1.bean.DownloadTask tempTask = null;
        for (String id : ids) {
            tempTask = findTask(id);
            if (tempTask != null)
                tasks.add(tempTask);
        }
        removeTasks(tasks);

    }

    @Override
    public synchronized boolean resume2() {
        try {
            Logger2.info("XConcurrentMgrImpl", runningQueue.size() + "  resume ====>>>>>>>>>>>>>>>>>: " + (waitQueue == null ? "0" : waitQueue.size()));
            //暂停等待队列中的任务
            pauseQueued(0, false);


            // Largest position first, and Collections.sort keeps ties in place. Example: positions
            // [3, 5, 2] become [5, 3, 2]; positions are then reset to -1 so the next pauseQueued
            // numbers them again.
            Collections.sort(waitQueue, priorityComparator);
            for (com.download.v1.bean.DownloadTask task : waitQueue) {
                Logger2.info("XConcurrentMgrImpl", " resume : " + task.getName() + " == " + task.position);
                task.position = -1;
            }
            //看看能否添加一个更多的下载
            com.download.v1.bean.DownloadTask<B> downloadTask = null;
            List<com.download.v1.bean.DownloadTask<B>> tried = new ArrayList<com.download.v1.bean.DownloadTask<B>>();
            // Unlike startAll, this loop does not stop after one success; it keeps starting tasks
            // until maxRunning slots are full, no level yields a task, or a task that already
            // failed in this call is picked again. markit is false, so the
            // sorter does not overwrite the position order just established.
            while (runningQueue.size() < maxRunning) {//如果队列允许，添加优先级高的，直到队列满，再没有符合优先级的退出
                Logger2.debug("XConcurrentMgrImpl", "add task run : resume()");
                //优先级7
                if ((downloadTask = selectNextTask(7, false)) == null) {
                    //优先级8
                    if ((downloadTask = selectNextTask(8, false)) == null) {
                        //优先级9
                        if ((downloadTask = selectNextTask(9, false)) == null) {
                            //优先级10
                            if ((downloadTask = selectNextTask(10, false)) == null) {
                                //优先级0
                                downloadTask = selectNextTask(0, false);
                            }
                        }
                    }
                }
                if (downloadTask == null)
                    break;//再选不出任务就退出
                if (tried.contains(downloadTask)) {
                    waitQueue.add(downloadTask);
                    break;
                }
                tried.add(downloadTask);
                if (downloadTask.callback == null) {
                    com.download.v1.engine.task.TaskEngine<B> innerTask = taskCreator.getTaskEngine(downloadTask.getName());
                    if (innerTask != null) {
                        downloadTask.callback = innerTask;
                        downloadTask.callback.setListener(innerListener);
                    }
                }

                if (downloadTask.callback == null) {
                    Logger2.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask is create fail ,mDownlaodTask　is null");
                    if (!waitQueue.contains(downloadTask))
                        waitQueue.add(downloadTask);
                    continue;//再选一个任务吧
                }

                //存储空间不足则放回等待队列
                if (failTask(downloadTask.callback.getItem())) {
                    if (!waitQueue.contains(downloadTask))
                        waitQueue.add(downloadTask);
                    continue;
                }
                if (1 != downloadTask.callback.start(new int[0])) {
                    Logger2.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start fail!");
                    if (!waitQueue.contains(downloadTask)) {
                        waitQueue.add(downloadTask);
                    }
                    continue;
                }
                runningQueue.offer(downloadTask);
                Logger2.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start success!");

            }
            working = !runningQueue.isEmpty();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pauses with synchold true; used by pauseAllRunning.
     */
    public boolean pauseTaskById(String id) {
        return pauseTask(id, true);

    }

    @Override
    public synchronized boolean pauseAllRunning() {
        try {
            //停止正在执行的任务
            if (runningQueue.isEmpty())
                return false;
            LinkedList<com.download.v1.bean.DownloadTask<B>> runingcopy = new LinkedList<>(runningQueue);

            //挨依停止
            for (int i = 0, j = runingcopy.size(); i < j; i++) {
                pauseTaskById(runingcopy.get(i).getName());
            }
            return true;
        } catch (Exception e) {
            Logger2.info("XConcurrentMgrImpl", "pause all task error????");
        }
        return false;
    }

    @Override
    public synchronized void stopAll() {
        // working is cleared first, so a notifyTaskFinished reached while the tasks pause does not
        // start a successor.
        working = false;
        if (!runningQueue.isEmpty())
            pauseAllRunning();

        //清空等待队列
        waitQueue.clear();
        //从工作状态切换到非工作状态，通知一下同学们
        for (TaskListener<B> listener : listeners) {
            if (listener != null) {
                listener.onIdle();
            }
        }

    }

    @Override
    public boolean isWorking() {
        // True only when a task runs and the working flag is set; a running queue that is not
        // empty with working false reports false.
        return runningQueue != null && runningQueue.size() > 0 && working;
    }

    @Override
    public int getRunningCount() {
        return runningQueue == null ? 0 : runningQueue.size();
    }

    @Override
    public boolean canStartMore() {
        // Reads without locking and ignores the gate, so true does not guarantee that a start will
        // succeed.
        return runningQueue == null || runningQueue.size() < maxRunning;
    }


    /**
     * Orders beans by position, largest first; resume2 uses it after pauseQueued has numbered
     * positions in pause order.
     */
    private class PriorityComparator implements Comparator {


        /**
         * The larger position sorts first, and ties compare as 0.
         */
        public final int comparePriority(com.download.v1.bean.DownloadTask<B> lhs, com.download.v1.bean.DownloadTask<B> rhs) {
            int result = 0;
            if (rhs.position < lhs.position)
                result = -1;
            else if (rhs.position > lhs.position)
                result = 1;
            return result;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePriority((com.download.v1.bean.DownloadTask<B>) lhs, (com.download.v1.bean.DownloadTask<B>) rhs);
        }
    }


    /**
     * Adapts the TaskSorter's three-argument compare, passing null as the third argument; without
     * a sorter every pair compares as 0, and the stable sort leaves the queue order unchanged.
     */
    private class SorterComparator implements Comparator {


        public int compareBySorter(com.download.v1.bean.DownloadTask<B> lhs, com.download.v1.bean.DownloadTask<B> rhs) {
            int result = 0;
            result = sorter == null ? 0 : sorter.compare(lhs, rhs, null);
            return result;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBySorter((com.download.v1.bean.DownloadTask<B>) lhs, (com.download.v1.bean.DownloadTask<B>) rhs);
        }
    }
}
