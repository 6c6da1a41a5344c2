/*
 * Owns the single binding to DownloadCenterService and the two controllers that drive it.
 * taskController handles LongDownloadObject tasks and otherController handles ShortDownloadObject
 * tasks. Both controllers are created without a queue, and each receives its queue from the
 * service only once registerRemoteService's binding connects. release, or a service disconnect,
 * clears the binding state and releases the controllers, after which registerRemoteService can
 * bind again. connection and downloadCenter together record whether a binding exists or is still
 * pending.
 */
package com.download.v1.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.download.v1.DownloadCenterService;
import com.download.v1.DownloadQueue;
import com.download.v1.TaskRegistry;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.bean.ShortDownloadObject;
import com.briledex.v1.log.Logger2;

/**
 * 下载管理：绑定下载服务，并分别通过taskController和otherController管理两类下载任务。
 */

public class DownloadManager {
    private static DownloadManager instance;
    private Context context;
    private TaskRegistry downloadCenter;
    private ServiceConnection connection;
    public VideoDownloadController taskController;
    public DownloadController otherController;

    private DownloadManager(Context context) {
        // The application context is kept so the singleton holds no Activity; it is later used to
        // build the stop Intent.
        this.context = context.getApplicationContext();
        // Queues are null here; initController and initManager supply them in onServiceConnected.
        this.taskController = new VideoDownloadController(null, this.context);
        this.otherController = new DownloadController(null, this.context);
    }

    public static DownloadManager getInstance(Context context) {
        // Only the first call's context is used, and later calls return the existing instance. The
        // second check inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    public void release(final Context c, boolean stopService) {

        // unbindService throws IllegalArgumentException when the connection is not bound. The
        // fields are cleared only after a successful unbind, so after a failure they keep their
        // values.
        if (connection != null && c != null) {
            try {
                Logger2.info("AcosDownload:Mgr", "#start " + "unRegisterRemoteDownloadService");
                c.getApplicationContext().unbindService(connection);
                downloadCenter = null;
                connection = null;
                Logger2.info("AcosDownload:Mgr", "#end " + "unRegisterRemoteDownloadService ");
            } catch (IllegalArgumentException e) {
                Logger2.error("AcosDownload:Mgr", "unRegisterRemoteDownloadService error:" + e);
            } catch (Exception e) {
                Logger2.error("AcosDownload:Mgr", "unRegisterRemoteDownloadService error:" + e);
            }

        }
        // c must be non-null here because it issues stopService. The service was also started with
        // startService, so unbinding alone does not stop it.
        if (stopService) {
            Logger2.info("AcosDownload:Mgr", "#start " + "close download service");
            if (taskController != null) {
                taskController.release();
            }
            if (otherController != null) {
                otherController.clearAll();
            }
            Intent i = new Intent();
            i.setClass(context, DownloadCenterService.class);
            c.stopService(i);
            Logger2.info("AcosDownload:Mgr", "#end " + "close download service");
        }
    }

    public void registerRemoteService(final Context c) {
        Logger2.info("AcosDownload:Mgr", "#start " + "bind remote service++++++++++++++");
        // downloadCenter is set only in onServiceConnected, so connection is also checked to cover
        // a bind that is still pending.
        if (downloadCenter != null || connection != null) {
            Logger2.warn("AcosDownload:Mgr", "bind service already execute!");
            return;
        }
        if (c == null) {
            Logger2.error("AcosDownload:Mgr", "param error:context is null!");
            return;
        }
        final Context context = c.getApplicationContext();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger2.info("AcosDownload:Mgr", "onServiceConnected:" + name);
                // Only the in-process LocalBinder is handled; any other binder leaves both
                // controllers without queues.
                if (service instanceof DownloadCenterService.LocalBinder) {
                    DownloadCenterService.LocalBinder binder = (DownloadCenterService.LocalBinder) service;
                    downloadCenter = binder.getService();
                    // init runs before the queues are fetched; a null queue for a type leaves that
                    // controller without one.
                    downloadCenter.init();
                    DownloadQueue<LongDownloadObject> queue1 = downloadCenter.getQueue(LongDownloadObject.class);
                    if (queue1 != null) {
                        taskController.initController(queue1);
                    }
                    DownloadQueue<ShortDownloadObject> queue2 = downloadCenter.getQueue(ShortDownloadObject.class);
                    if (queue2 != null) {
                        otherController.initManager(queue2);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger2.info("AcosDownload:Mgr", "download service disconnect");
                // Clearing both fields lets a later registerRemoteService bind again.
                connection = null;
                downloadCenter = null;
                if (taskController != null) {
                    taskController.release();
                }
                if (otherController != null) {
                    otherController.clearAll();
                }
            }
        };

        Intent intent = new Intent();
        intent.setClass(context, DownloadCenterService.class);
        // Started before binding so that the service keeps running after unbind until release
        // stops it; BIND_AUTO_CREATE creates it if it is not running yet.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
