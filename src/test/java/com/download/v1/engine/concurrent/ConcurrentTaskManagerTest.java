/*
 * Drives ConcurrentTaskManager with a TaskStore that builds beans and engines from the items map,
 * and with engines whose start only records the key. Each transfer stays running until a test ends
 * it with notifyFinished or notifyError, so the tests can check which waiting task the manager
 * starts next. Items are keyed as the id plus "_01". The status codes the tests set and read are 0
 * for waiting, 2 after finishing, 3 after an error, and 5, 7 and 8 for the kinds of pause the test
 * names give.
 */
package com.download.v1.engine.concurrent;

import com.download.v1.TaskStore;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.DownloadTask;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.engine.TaskSorter;
import com.download.v1.engine.task.TaskEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The queue's scheduling: which waiting download starts when a slot frees, by status level and
 * by the sorter, with engines whose transfers the test ends by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcurrentTaskManagerTest {
    /**
     * Every item added, by key; the task store and the status helper read from it.
     */
    private final Map<String, LongDownloadObject> items = new HashMap<>();
    /**
     * The engine last made for each key, so a test can end that transfer.
     */
    private final Map<String, Engine> engines = new HashMap<>();
    /**
     * Keys in the order their workers started; most assertions compare this list.
     */
    private final List<String> started = new ArrayList<>();
    /**
     * One "key errorCode" entry per onStorageFull call.
     */
    private final List<String> storageFull = new ArrayList<>();
    private ConcurrentTaskManager<LongDownloadObject> manager;

    /** An engine whose worker runs until the test finishes it. */
    private class Engine extends com.download.v1.engine.task.DownloadTask<LongDownloadObject> {
        Engine(LongDownloadObject item) {
            super(item, item.getPriority());
        }

        protected boolean stopWorker(boolean interruptWorker) {
            return true;
        }

        protected boolean startWorker() {
            started.add(getItem().getKey());
            return true;
        }

        protected boolean cancelWorker() {
            return true;
        }

        protected boolean resetWorker() {
            return true;
        }

        protected boolean updateUrl(String url, boolean rightNow) {
            return true;
        }
    }

    @Before
    public void setUp() {
        manager = new ConcurrentTaskManager<>();
        manager.setTaskCreator(new TaskStore<LongDownloadObject>() {
            public DownloadTask<LongDownloadObject> getTaskBean(String key) {
                // The bean carries the item's status at the moment the manager asks for it.
                return new DownloadTask<>(key, items.get(key).getStatusCode());
            }

            public TaskEngine<LongDownloadObject> getTaskEngine(String key) {
                Engine engine = new Engine(items.get(key));
                // A second request for the same key replaces the earlier engine in the map.
                engines.put(key, engine);
                return engine;
            }
        });
        manager.addListener(new TaskListener<LongDownloadObject>() {
            public void onStart(LongDownloadObject task) {
            }

            public void onPause(LongDownloadObject task) {
            }

            public void onProgress(LongDownloadObject task, long fileLength) {
            }

            public void onStorageFull(LongDownloadObject task) {
                // An item with an empty download directory records "a_01 -1008".
                storageFull.add(task.getKey() + " " + task.errorCode);
            }

            public void onError(LongDownloadObject task, String errorCode) {
            }

            public void onComplete(LongDownloadObject task) {
            }

            public void onIdle() {
            }

            public void onAllComplete() {
            }
        });
    }

    /**
     * addTime sets the order the sorter test compares; the key is id + "_01".
     */
    private void add(String id, int status, long addTime) {
        LongDownloadObject item = new LongDownloadObject(id, "01");
        item.downloadFileDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        item.addTime = addTime;
        item.setStatusCode(status);
        items.put(item.getKey(), item);
        // Each task is handed to the manager as a one-element list.
        manager.addTasks(Arrays.asList(new DownloadTask<LongDownloadObject>(item.getKey(), status)));
    }

    private int status(String id) {
        return items.get(id + "_01").getStatusCode();
    }

    @Test
    public void aFullQueueKeepsTheNextTaskWaitingUntilTheRunningOneEnds() {
        add("a", 0, 1);
        add("b", 0, 2);
        add("c", 0, 3);

        // startTask returns true for b even though b only waits: with the default setting one task
        // runs, so b stays at 0 and the running count is 1.
        assertTrue(manager.startTask("a_01"));
        assertTrue(manager.startTask("b_01"));
        assertEquals(Arrays.asList("a_01"), started);
        assertEquals(0, status("b"));
        assertEquals(1, manager.getRunningCount());

        // Finishing a sets it to 2 and frees the slot, which b takes.
        engines.get("a_01").notifyFinished();
        assertEquals(2, status("a"));
        assertEquals(Arrays.asList("a_01", "b_01"), started);

        // An error with continueNext true sets b to 3 and still starts c.
        engines.get("b_01").notifyError("-1006", true);
        assertEquals(3, status("b"));
        assertEquals(Arrays.asList("a_01", "b_01", "c_01"), started);
    }

    @Test
    public void tasksPausedForTheNetworkGoBeforeReadyOnesAndUserPausedOnesStay() {
        add("a", 0, 1);
        add("ready", 0, 2);
        add("paused", 5, 3);
        add("nonet", 7, 4);
        manager.startTask("a_01");

        engines.get("a_01").notifyFinished();
        // nonet (7) starts before ready (0) despite its later addTime, and paused (5) is passed
        // over.
        assertEquals(Arrays.asList("a_01", "nonet_01"), started);

        engines.get("nonet_01").notifyFinished();
        // ready has not started yet, so this call finishes the engine without starting anything
        // new.
        engines.get("ready_01").notifyFinished();
        assertEquals(Arrays.asList("a_01", "nonet_01", "ready_01"), started);
        assertEquals(5, status("paused"));
        // The manager stops working once nothing runs, though paused is still queued.
        assertFalse(manager.isWorking());
    }

    @Test
    public void withoutAutoNextOnlyReadyTasksFollowAndResumeStartsThePausedOnes() {
        // Two slots, and no automatic start of paused tasks when a slot frees.
        manager.setMaxRunning(2);
        manager.setAutoNext(false);
        add("a", 0, 1);
        add("nonet", 7, 2);
        add("nowifi", 8, 3);
        add("ready", 0, 4);
        manager.startTask("a_01");

        engines.get("a_01").notifyFinished();
        // With auto-next off, only the ready task fills the freed slot; the tasks at 7 and 8 keep
        // waiting.
        assertEquals(Arrays.asList("a_01", "ready_01"), started);

        // resume2 starts nonet in the free second slot and puts nowifi back to 0, but with both
        // slots in use nowifi does not start.
        manager.resume2();
        assertEquals(Arrays.asList("a_01", "ready_01", "nonet_01"), started);
        assertEquals(0, status("nowifi"));
        assertEquals(2, manager.getRunningCount());
    }

    @Test
    public void pausingForTheNetworkStopsRunningAndWaitingTasksWithThatStatus() {
        add("a", 0, 1);
        add("b", 0, 2);
        add("user", 5, 3);
        manager.startTask("a_01");

        // pauseAll(7) sets the running task and the waiting one to 7, frees the slot, and leaves
        // the task already at 5 as it was.
        manager.pauseAll(7);

        assertEquals(7, status("a"));
        assertEquals(7, status("b"));
        assertEquals(5, status("user"));
        assertEquals(0, manager.getRunningCount());
        assertEquals(Arrays.asList("a_01"), started);
    }

    @Test
    public void theSorterPicksAmongTasksOfOneLevel() {
        manager.setSorter(new TaskSorter<DownloadTask<LongDownloadObject>>() {
            public int compare(DownloadTask<LongDownloadObject> o1, DownloadTask<LongDownloadObject> o2, DownloadTask<LongDownloadObject> o3) {
                // Orders by addTime ascending and ignores the third argument, so early (20) comes
                // before late (30).
                return items.get(o1.getName()).addTime - items.get(o2.getName()).addTime < 0 ? -1 : 1;
            }
        });
        add("a", 0, 1);
        add("late", 0, 30);
        add("early", 0, 20);
        manager.startTask("a_01");

        engines.get("a_01").notifyFinished();
        assertEquals(Arrays.asList("a_01", "early_01"), started);
    }

    @Test
    public void aTaskWhoseStorageIsFullIsNotStarted() throws InterruptedException {
        add("a", 0, 1);
        // An empty directory makes the manager report storage full with -1008 and refuse the
        // start.
        items.get("a_01").downloadFileDir = "";

        assertFalse(manager.startTask("a_01"));
        assertTrue(started.isEmpty());
        assertEquals(Arrays.asList("a_01 -1008"), storageFull);

        // With a slot free, starting the queue tries the waiting task and returns.
        Thread queue = new Thread(new Runnable() {
            public void run() {
                manager.startAll();
                manager.resume2();
            }
        });
        // As a daemon with a 5 s join, a queue that keeps retrying the blocked task fails the test
        // instead of hanging the run.
        queue.setDaemon(true);
        queue.start();
        queue.join(5000);
        assertFalse(queue.isAlive());
        assertTrue(started.isEmpty());
        // The refused task stays in the queue.
        assertNotNull(manager.findTask("a_01"));
    }
}
