package com.kg.v1.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.ParamsStringRequest;
import com.android.volley.toolbox.HostManager;
import com.briledex.v1.net.ApiUrls;
import com.briledex.v1.net.RequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kg.v1.AppFlow;
import com.kg.v1.logic.StatisticCacheUploader;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * In a sandbox of its own: the event uploader's thread lives as long as its class, and Robolectric empties background
 * loopers between tests, which would stop the upload loop of an uploader a test before had started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.kg.v1.statistics")
public class StatisticsDeliverTest {
    private static String server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.ensureStarted();
    }

    private static boolean recorded(String kind, String text) {
        return AppFlow.until(() -> AppFlow.records(kind).toString().contains(text));
    }

    /**
     * The start, play and event reports the app sends reach the server; events go in the uploader's next batch.
     */
    @Test
    public void startPlayAndEventReportsReachTheServer() {
        long startAt = System.nanoTime();
        StatisticsDeliver.reportAppStart(1, startAt);
        assertTrue(recorded("collect/start", String.valueOf(startAt)));

        VideoModel video = new VideoModel(VideoType.OnlineVideo);
        video.setKey("stats-5003");
        StatisticsManager.getInstance().onPlayStart();
        AppFlow.step();
        StatisticsManager.getInstance().onPlayPrepare();
        StatisticsManager.getInstance().reportPlayStatistics(video, 10, 60, 0, 0, "", 1, 1);
        assertTrue(recorded("collect/play", "stats-5003"));

        StatisticsManager.getInstance().reportSimpleEvent("stats_test_event");
        assertTrue(recorded("collect/event", "stats_test_event"));
    }

    /**
     * A start report that could not reach the log host is kept, and sent again by the replay once the host answers.
     */
    @Test
    public void failedReportIsReplayed() {
        // the log host list starts at a host where nothing listens, then the server
        HostManager.getInstance().setLogHosts("127.0.0.1:1;" + server);
        long startAt = System.nanoTime();
        StatisticsDeliver.reportAppStart(3, startAt);
        // the failure moves the list on to the server, in the same callback that keeps the report
        assertTrue(AppFlow.until(() -> HostManager.getInstance().toCurrentHost("http://" + server + "/").contains(server)));
        StatisticCacheUploader.scheduleCacheFlush();
        assertTrue(recorded("collect/start", String.valueOf(startAt)));
        HostManager.getInstance().setLogHosts(server);
    }

    /**
     * A failed API request is reported to the log server with its address and its host.
     */
    @Test
    public void failedRequestIsReported() {
        StatisticsDeliver.registerErrorListener();
        HostManager.getInstance().setApiHosts("127.0.0.1:1;" + server);
        RequestManager.getInstance().getRequestQueue().add(new ParamsStringRequest(ApiUrls.videoInfoUrl, null, null, null));
        assertTrue(recorded("error/api", "v1/video/info.json"));
        JsonObject report = null;
        for (JsonElement record : AppFlow.records("error/api")) {
            JsonObject data = record.getAsJsonObject().getAsJsonObject("data");
            if (data.toString().contains("v1/video/info.json")) {
                report = data;
            }
        }
        assertTrue(report.get("url").getAsString().endsWith("v1/video/info.json"));
        assertEquals("127.0.0.1:1", report.get("domain").getAsString());
        HostManager.getInstance().setApiHosts(server);
    }
}
