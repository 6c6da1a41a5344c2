package com.download.v1;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.download.v1.bean.LongDownloadObject;
import com.download.v1.bean.ShortDownloadObject;
import com.download.v1.downloader.SecondaryDownloader;
import com.download.v1.downloader.VideoDownloader;
import com.download.v1.engine.DownloadTask;
import com.download.v1.storage.TaskManager;
import com.briledex.v1.log.Logger2;

import java.util.List;

/**
 * Hosts both download queues and holds a wifi lock and foreground state while tasks run. Clients
 * reach the TaskRegistry through LocalBinder.
 */
public class DownloadCenterService extends Service {
    private TaskRegistry taskRegistry;
    private DownloadQueue<LongDownloadObject> mainQueue;
    private DownloadQueue<ShortDownloadObject> shortQueue;
    private WifiManager.WifiLock wifiLock;
    private TaskManager config;
    private ListenerImpl listener;

    /**
     * acquireWifiLock starts this on API 18 and above, just before the owning service calls
     * startForeground with the same id 1001.
     */
    public static class ProguardService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        // Enters and leaves the foreground with the shared notification id, then stops itself.
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1001, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Leaves the foreground even when no wifi lock exists. The lock is not reference counted, so
     * one release undoes any number of acquires.
     */
    private void releaseWifiLock() {
        stopForeground(true);
        if (this.wifiLock != null) {
            Logger2.info("DownloadCenterService", "释放wifi锁");
            this.wifiLock.release();
        }
    }

    /**
     * The lock is taken once however often this is called, because it is not reference counted.
     * With foreground false, only the lock is taken.
     */
    private void acquireWifiLock(boolean foreground) {
        if (this.wifiLock != null) {
            Logger2.info("DownloadCenterService", "获取wifi锁");
            this.wifiLock.acquire();
        }
        if (!foreground) {
            return;
        }
        // Below API 18 the service goes foreground directly, without starting ProguardService.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1001, new Notification());
            return;
        }
        try {
            startService(new Intent(this, ProguardService.class));
            startForeground(1001, new Notification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LocalBinder extends Binder {
        public TaskRegistry getService() {
            return taskRegistry;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info("DownloadCenterService", "DownloadCenterService-->onBind!");
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        Logger2.info("DownloadCenterService", "onCreate()..");
        // wifiLock stays null when WifiManager is unavailable, and both lock helpers check for
        // that.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            this.wifiLock = wifiManager.createWifiLock("acos_download");
            // A single release must free the lock no matter how many onStart2 calls acquired it.
            this.wifiLock.setReferenceCounted(false);
        }
        // Storage is initialised before anything else in the service is created.
        com.download.v1.storage.DownloadManager.getInstance().init(this);
        this.config = new TaskManager();
        this.config.start();
        this.taskRegistry = new TaskRegistryImpl(this);
        this.listener = new ListenerImpl();
        this.mainQueue = new SecondaryDownloader(this, this.config);
        this.mainQueue.addListener(this.listener);
        this.shortQueue = new VideoDownloader(this, this.config);
        this.shortQueue.addListener(this.listener);
        // Both queues must be registered before taskRegistry.init() runs.
        this.taskRegistry.registerQueue(LongDownloadObject.class, this.mainQueue);
        this.taskRegistry.registerQueue(ShortDownloadObject.class, this.shortQueue);
        this.taskRegistry.init();
    }

    @Override
    public void onDestroy() {
        Logger2.info("DownloadCenterService", "onDestroy()..");
        // The registry is torn down first; the lock is released and foreground state dropped
        // afterwards.
        this.taskRegistry.destroy();
        releaseWifiLock();
    }

    /**
     * One raw-typed listener is shared by both queues, so it receives LongDownloadObject and
     * ShortDownloadObject events alike.
     */
    private class ListenerImpl implements DownloadListener2 {
        @Override
        public void onTaskReset(DownloadTask downloadTask) {
        }

        @Override
        public void onTaskRemoved(DownloadTask downloadTask) {
        }

        @Override
        public void onPauseAll() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onPauseAll");
            // This check and the ones in onFinishAll2 and onNoDowningTask consult only mainQueue.
            // Running tasks in shortQueue are not considered before releasing the lock.
            if (mainQueue.hasRunningTask()) {
                Logger2.info("DownloadCenterService", "APK or Video has Task Running!");
            } else {
                releaseWifiLock();
            }
        }

        @Override
        public void onFinishAll2() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onFinishAll()");
            if (mainQueue.hasRunningTask()) {
                Logger2.info("DownloadCenterService", "Video has Task Running!");
            } else {
                releaseWifiLock();
            }
        }

        @Override
        public void onNoDowningTask() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onNoDowningTask");
            if (mainQueue.hasRunningTask()) {
                Logger2.info("DownloadCenterService", "APK or Video has Task Running!!");
            } else {
                releaseWifiLock();
            }
        }

        @Override
        public void onStart2(DownloadTask downloadTask) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onStart()");
            // Null tasks are ignored. needsForeground decides whether the service also enters the
            // foreground.
            if (downloadTask != null) {
                acquireWifiLock(downloadTask.needsForeground());
            }
        }

        @Override
        public void onLoad2(List list) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onLoad()");
        }

        @Override
        public void onUpdate2(List list, int i) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onUpdate()");
        }

        @Override
        public void onPause2(DownloadTask downloadTask) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onPause()");
        }

        @Override
        public void onAdd2(List list) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onAdd()");
        }

        @Override
        public void onDelete2(List list) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onDelete()");
        }

        @Override
        public void onNoNetwork2() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onNoNetwork()");
        }

        @Override
        public void onUnmountedSdCard2(boolean unmounted) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onUnmountedSdCard()");
        }

        @Override
        public void onMountedSdCard2() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onMountedSdCard()");
        }

        @Override
        public void onNetworkNotWifi2() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onNetworkNotWifi()");
        }

        @Override
        public void onNetworkWifi2() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onNetworkWifi()");
        }

        @Override
        public void onPrepare2() {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onPrepare()");
        }

        @Override
        public void onError2(DownloadTask downloadTask) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onError()");
        }

        @Override
        public void onComplete2(DownloadTask downloadTask) {
            Logger2.info("DownloadCenterService", "DownloadCenterService>>>onComplete()");
        }
    }
}
