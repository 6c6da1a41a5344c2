/*
 * Walks one download through the two download screens, swapped one after the other into a plain
 * FragmentActivity. A local MediaServer serves the file and the module started by TestModule
 * fetches it. The row views read from the list are checked and tapped while the task moves through
 * DOWNLOADING, PAUSING and FINISHED, with TestModule.waitFor waiting on each status.
 */
package com.download.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briledex.v1.global.AppContext;
import com.briledex.v1.model.DownloadInfo;
import com.download.v1.DownloadManager;
import com.download.v1.MediaServer;
import com.download.v1.TestModule;
import com.download.v1.bean.DownloadObject;
import com.download.v1.engine.DownloadStatus;
import com.example.kgdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Downloading" shows a download with its progress and pauses or resumes it on a tap; once
 * finished it shows in "My cache", whose tap hands its file to the player's host.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {

    private static void idle() {
        // 50 ms of virtual time lets posted list updates run; it does not wait for download
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View show(FragmentActivity activity, Fragment screen) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
        // Runs the committed replace now, so the fragment's list exists when show reads it.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        // The rows the assertions read sit at list child index 1.
        return ((BaseFragment) screen).listView.getChildAt(1);
    }

    @Test
    public void downloadingThenMyCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        TestModule.wifi(app);
        TestModule.start(app, null);
        MediaServer server = new MediaServer();
        // Serves 800000 bytes with status 206 Partial Content as video/mp4.
        server.serve("/slow.mp4", 206, "video/mp4", MediaServer.bytes(800000), 20);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadManagerFragment downloading = new DownloadManagerFragment();
        show(activity, downloading);
        // With no task yet, the downloading screen shows its empty view.
        assertEquals(View.VISIBLE, downloading.emptyView.getVisibility());

        DownloadInfo info = new DownloadInfo();
        info.videoId = "7101";
        info.downloadUrl = server.url("/slow.mp4");
        info.fileName = "slow";
        info.duration = "01:40";
        DownloadManager.getInstance().getTaskQueue().addDownloadTasksAsync(app, info, null);
        DownloadObject task = TestModule.waitFor("7101", DownloadStatus.DOWNLOADING);
        // Waits up to 500 rounds of 10 ms, fetching the task again each time, until some progress
        // is counted.
        for (int i = 0; i < 500 && task.progress < 1; i++) {
            Thread.sleep(10); // the status comes with the size, before the first bytes are counted
            task = TestModule.waitFor("7101", DownloadStatus.DOWNLOADING);
        }

        idle();
        View row = downloading.listView.getChildAt(1);
        assertEquals("slow", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("01:40", ((TextView) row.findViewById(R.id.item_duration)).getText().toString());
        // While downloading, the count field shows a speed, whose text ends in "/s".
        assertTrue(((TextView) row.findViewById(R.id.item_watch_count)).getText().toString().endsWith("/s"));

        row.findViewById(R.id.item_root).performClick();
        TestModule.waitFor("7101", DownloadStatus.PAUSING);
        idle();
        // After the pause tap, the status text reads the stop string and the bar keeps the
        // progress already made.
        assertEquals(app.getString(R.string.kg_down_state_stop), ((TextView) row.findViewById(R.id.item_watch_count)).getText().toString());
        assertTrue(((ProgressBar) row.findViewById(R.id.download_progress_bar)).getProgress() > 0);

        row.findViewById(R.id.item_root).performClick();
        // The second tap resumes the task, and the test waits for it to finish.
        TestModule.waitFor("7101", DownloadStatus.FINISHED);
        idle();
        // A finished task leaves the downloading list, so the empty view shows again.
        assertEquals(View.VISIBLE, downloading.emptyView.getVisibility());

        final List<Message> sent = new ArrayList<>();
        DownFinishFragment cache = new DownFinishFragment();
        // The handler runs on the main looper and collects whatever the cache screen sends when a
        // row is tapped.
        cache.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy, because the looper recycles the original after
                // handleMessage returns and that clears its obj.
                sent.add(Message.obtain(msg));
            }
        });
        row = show(activity, cache);
        // The cache row shows the name with ".mp4" added to the fileName "slow".
        assertEquals("slow.mp4", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.findViewById(R.id.item_root).performClick();
        idle();
        assertEquals(1, sent.size());
        // The map is keyed by video id, and element 1 of that id's list must be the finished
        // file's local path.
        LinkedHashMap<String, ArrayList<String>> videos = (LinkedHashMap<String, ArrayList<String>>) sent.get(0).obj;
        assertEquals(DownloadManager.getLocalPath("7101")[0], videos.get("7101").get(1));
        server.stop();
    }
}
