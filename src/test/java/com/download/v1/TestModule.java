/*
 * Helpers that bring the download module up on the test's application and wait on its tasks. wifi
 * makes the connectivity shadow report a connected Wi-Fi network. start clears the module's
 * singletons, makes binding to DownloadCenterService return a Robolectric-built service's binder,
 * runs DownloadManager.init and drains the main looper. waitFor polls the task queue reached
 * through DownloadManager.getInstance(), so it relies on start having run.
 */
package com.download.v1;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.briledex.v1.callback.ResultCallback;
import com.download.v1.bean.DownloadObject;
import com.download.v1.engine.DownloadStatus;
import com.download.v1.notification.DownloadNotifier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the download module as the app's start does (DownloadManager.init), with the host
 * binding DownloadCenterService as the system would, on a fresh application.
 */
public class TestModule {

    public static void wifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is of type TYPE_WIFI with subtype 0, available and connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void start(Application app, ResultCallback callback) throws Exception {
        // The module's singletons outlive one test's application.
        setStatic(com.download.v1.storage.DownloadManager.class, "instance", null);
        setStatic(com.download.v1.controller.DownloadManager.class, "instance", null);
        setStatic(DownloadNotifier.class, "instance", null);
        // The same DownloadManager instance is kept, but its queue and store fields are cleared so
        // init builds new ones.
        for (String field : new String[]{"taskQueue", "shortTaskStore"}) {
            Field f = DownloadManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(DownloadManager.getInstance(), null);
        }
        DownloadCenterService service = Robolectric.setupService(DownloadCenterService.class);
        // Any bindService call for this component gets the binder of the service created here
        // instead of a fresh one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadCenterService.class),
                service.onBind(null));
        DownloadManager.getInstance().init(app, callback);
        // Runs the work init posted to the main looper before start returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing null to Field.set writes the static field of type.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the download of videoId has status. */
    public static DownloadObject waitFor(String videoId, DownloadStatus status) throws InterruptedException {
        // 400 rounds with a 50 ms sleep each give the task at least about 20 s to reach the
        // status.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The queue holds tasks under the id with appendSuffix applied, not under the bare
            // videoId.
            DownloadObject task = DownloadManager.getInstance().getTaskQueue().findDownloadObject(DownloadObject.appendSuffix(videoId));
            if (task != null && task.status == status) {
                return task;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(videoId + " never reached " + status);
    }
}
