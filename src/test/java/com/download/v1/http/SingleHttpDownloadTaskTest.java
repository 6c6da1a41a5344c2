/*
 * Runs SingleHttpDownloadTask, the HLS transfer, through TransferRecorder against a MediaServer.
 * setUp serves a playlist naming two segments of 20000 and 12000 bytes by absolute URL on the same
 * server, and each test then serves the segments its way. The checks cover the segment files
 * written under files/hls, the local playlist, the recorded requests and the task's final size,
 * progress and status. The second test uses a helper thread that changes the segment's answer
 * while the engine waits before its next attempt.
 */
package com.download.v1.http;

import android.content.Context;

import com.download.v1.MediaServer;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.storage.TaskManager;
import com.download.v1.TestModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The HLS transfer (downloadWay 1): the playlist, then each segment, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleHttpDownloadTaskTest {
    private final byte[] segment0 = MediaServer.bytes(20000);
    private final byte[] segment1 = MediaServer.bytes(12000);
    private Context context;
    private MediaServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestModule.wifi(context);
        server = new MediaServer();
        dir = new File(context.getFilesDir(), "hls");
        dir.mkdirs();
        // Two segments of 4 s and 3 s, closed by EXT-X-ENDLIST.
        String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\n" + server.url("/hls/0.ts")
                + "\n#EXTINF:3,\n" + server.url("/hls/1.ts") + "\n#EXT-X-ENDLIST\n";
        server.serve("/hls/v.m3u8", 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh task "v2" saving "clip" into files/hls, with no downloadWay set.
     */
    private DownloadObject task() {
        LongDownloadObject task = new LongDownloadObject("v2", "01");
        task.downloadUrl = server.url("/hls/v.m3u8");
        task.downloadFileDir = dir.getPath();
        task.fileName = "clip";
        task.setStatusCode(0);
        return task;
    }

    @Test
    public void fetchesThePlaylistAndEverySegmentAndPointsThePlaylistAtThem() throws Exception {
        // Served with 206, so any Range the engine sends is honoured.
        server.serve("/hls/0.ts", 206, "video/mp2t", segment0, 0);
        server.serve("/hls/1.ts", 206, "video/mp2t", segment1, 0);
        DownloadObject task = task();

        assertEquals("done", new TransferRecorder().run(new SingleHttpDownloadTask(context, task, new TaskManager())));

        // Each segment is saved in dir under the last part of its URL.
        assertArrayEquals(segment0, Files.readAllBytes(new File(dir, "0.ts").toPath()));
        assertArrayEquals(segment1, Files.readAllBytes(new File(dir, "1.ts").toPath()));
        assertTrue(new File(dir, "clip.m3u8").isFile());
        String local = new String(Files.readAllBytes(new File(dir, "company.ts").toPath()), StandardCharsets.UTF_8);
        assertTrue(local, local.contains("file://" + new File(dir, "0.ts").getAbsolutePath()));
        assertTrue(local, local.contains("file://" + new File(dir, "1.ts").getAbsolutePath()));
        assertEquals(2, task.getStatusCode());
        // Size and progress are the whole playlist's.
        assertEquals(segment0.length + segment1.length, task.fileSize);
        assertEquals(100, (int) task.progress);
    }

    @Test
    public void aSegmentServedWholeToAResumeFailsTheAttemptAndTheRetryFetchesOnlyThatSegment() throws Exception {
        // Served whole from the start, a segment is kept; served whole to a resume, it is not.
        server.serve("/hls/0.ts", 200, "video/mp2t", segment0, 0);
        server.serve("/hls/1.ts", 200, "video/mp2t", segment1, 0);
        // A 100-byte part for segment 1 makes the engine ask for it from byte 100, which the whole
        // 200 answer does not honour.
        Files.write(new File(dir, "1.ts.tmp").toPath(), new byte[100]);
        DownloadObject task = task();
        // An array so the thread below can write it: -1 means not yet checked, -2 that 1.ts
        // existed, otherwise the part's length.
        final long[] partAfterFirstAttempt = {-1};
        // The next attempt waits 10 s: meanwhile the server answers the segment right.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits until a request for segment 1 has been recorded.
                    while (!server.ranges.toString().contains("/hls/1.ts")) {
                        Thread.sleep(20);
                    }
                    Thread.sleep(1000);
                    // One second on, still inside the engine's 10 s wait, records the state of
                    // segment 1 on disk.
                    partAfterFirstAttempt[0] = new File(dir, "1.ts").exists() ? -2 : new File(dir, "1.ts.tmp").length();
                    // From here on segment 1 honours ranges, so the next attempt succeeds.
                    server.serve("/hls/1.ts", 206, "video/mp2t", segment1, 0);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();

        assertEquals("done", new TransferRecorder().run(new SingleHttpDownloadTask(context, task, new TaskManager())));

        // After the failed attempt the part was still there but empty, and no 1.ts had been
        // written.
        assertEquals(0, partAfterFirstAttempt[0]);
        assertArrayEquals(segment1, Files.readAllBytes(new File(dir, "1.ts").toPath()));
        // Segment 0 was asked for once, so the retry fetched only segment 1.
        int segment0Requests = 0;
        for (String range : server.ranges.toArray(new String[0])) {
            segment0Requests += range.startsWith("/hls/0.ts") ? 1 : 0;
        }
        assertEquals(1, segment0Requests);
        assertEquals(2, task.getStatusCode());
    }
}
