/*
 * Runs the download module against local HTTP servers. Before each test, setUp starts the backend,
 * Wi-Fi and the module through TestModule; tests that store records first call startModule again,
 * so the module picks them up as after a process restart. Progress is followed with
 * TestModule.waitFor by video id and status. File contents and the Range headers that MediaServer
 * logs show where a transfer went on. Playback runs through ShadowMediaPlayer, whose provider
 * records every data source, and PlayerJobTest.giveSurface supplies the surfaces. Network changes
 * are set on the shadow ConnectivityManager and announced with a broadcast.
 */
package com.download.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.briledex.v1.callback.ResultCallback;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.model.DownloadInfo;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.LongDownloadObject;
import com.download.v1.bean.ShortDownloadObject;
import com.download.v1.controller.VideoDownloadController;
import com.download.v1.engine.DownloadStatus;
import com.daldevik.player.playimpl.SystemVideoView;
import com.daldevik.simpleplayer.PlayerActivityV2;
import com.daldevik.simpleplayer.PlayerJobTest;
import com.kg.helper.AppHelper;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video added to downloads is fetched from the backend stand-in to a file, as the app starts
 * the module (DownloadManager.init, the service bound) and adds it (addDownloadTasksAsync), and
 * a tap in "My cache" plays that file; the player's download button fetches the video it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private Application app;
    /**
     * Holds key and response from each status callback, as "key:response". It is synchronized
     * because the callback may run off the test thread.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every data source handed to MediaPlayer, in order; it shows which file or address the player
     * opened.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        TestModule.wifi(app);
        startModule();
        // Every source is 95000 ms long with 200 ms preparation, and each request is recorded
        // before the info is returned.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                played.add(dataSource);
                return new ShadowMediaPlayer.MediaInfo(95000, 200);
            }
        });
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    private void startModule() throws Exception {
        // Each call starts the module again with the same results callback, so records stored
        // since setUp are loaded as after a restart.
        TestModule.start(app, new ResultCallback() {
            @Override
            public void onStatus(String key, String status, String response) {
                results.add(key + ":" + response);
            }
        });
    }

    private DownloadObject waitFor(String videoId, DownloadStatus status) throws InterruptedException {
        return TestModule.waitFor(videoId, status);
    }

    /** Opens the player the host started, and idles until it plays. */
    private PlayerActivityV2 playerStartedBy(Activity host) throws InterruptedException {
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivityV2.class.getName(), play.getComponent().getClassName());
        PlayerActivityV2 player = Robolectric.buildActivity(PlayerActivityV2.class, play).setup().get();
        ViewGroup container = (ViewGroup) player.findViewById(R.id.player_fragment_container);
        // Polls up to 200 rounds of 50 ms virtual time plus 20 ms real sleep, giving the new view
        // its surface each time, until the first child plays.
        for (int i = 0; i < 200 && !(container.getChildCount() > 0 && ((SystemVideoView) container.getChildAt(0)).isPlaying()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PlayerJobTest.giveSurface(container);
            Thread.sleep(20);
        }
        // Fails here if the player never started within the polling rounds.
        assertTrue(((SystemVideoView) container.getChildAt(0)).isPlaying());
        return player;
    }

    @Test
    public void addedVideoIsFetchedToAFinishedFileThatMyCachePlays() throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.videoId = "5003";
        info.contentId = "9003";
        info.fileName = "小猫第一次见到雪";
        final List<Object> added = new ArrayList<>();
        // The listener gets the added result once, which the assertion after the finish counts.
        DownloadManager.getInstance().getTaskQueue().addDownloadTasksAsync(app, info, new VideoDownloadController.LoadResultListener() {
            @Override
            public void onResult(List result) {
                added.add(result);
            }
        });

        DownloadObject task = waitFor("5003", DownloadStatus.FINISHED);
        assertEquals(1, added.size());
        assertTrue(DownloadManager.hasTask("5003"));
        String[] local = DownloadManager.getLocalPath("5003");
        assertNotNull(local);
        File file = new File(local[0]);
        assertTrue(file.getPath(), file.isFile());
        // The file length equals the size the task recorded, so the whole file was written.
        assertEquals(task.fileSize, file.length());
        assertTrue(file.getName().endsWith(".mp4"));
        assertEquals(100, (int) task.progress);
        // The status callback reported key 5003 with response 200.
        assertTrue(results.toString(), results.contains("5003:200"));
        assertEquals(1, DownloadManager.getInstance().getTaskQueue().getFinishedDownloads().size());

        // My cache is opened through SimpleFragmentActivity's fragment extra.
        Intent myCache = new Intent(app, SimpleFragmentActivity.class)
                .putExtra(SimpleFragmentActivity.PARAMS_FRAGMENT, SimpleFragmentActivity.FRAGMENT_MINECACHE);
        SimpleFragmentActivity host = Robolectric.buildActivity(SimpleFragmentActivity.class, myCache).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first item_root in the tree, which is the only finished
        // download here.
        host.findViewById(com.example.kgdownload.R.id.item_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        playerStartedBy(host);
        // Exactly one source, the local file's path, shows that My cache played the file and not a
        // network address.
        assertEquals(Collections.singletonList(DataSource.toDataSource(file.getAbsolutePath())), played);
    }

    @Test
    public void thePlayersDownloadButtonFetchesThePlayingVideosMp4() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Moment moment = new Moment();
        VideoInfo info = new VideoInfo();
        info.setVideoId("5002");
        info.setContentId("9002");
        moment.setVideo(info);
        PlayerExtrasBusiness.startPlayer(host, CardEventHandler.createVideoModel(host, false, moment));
        PlayerActivityV2 player = playerStartedBy(host);

        player.findViewById(R.id.player_download_h_img).performClick();
        DownloadObject task = waitFor("5002", DownloadStatus.FINISHED);
        // The task's address ends in the video's mp4 path, so the button fetched the video being
        // played.
        assertTrue(task.downloadUrl, task.downloadUrl.endsWith("/media/5002.mp4"));
        // The selected state of the button marks that the playing video is downloading.
        assertTrue(player.findViewById(R.id.player_download_h_img).isSelected());
    }

    @Test
    public void aDownloadPausesResumesFromItsPartAndIsDeletedWithItsFile() throws Exception {
        MediaServer server = new MediaServer();
        byte[] media = MediaServer.bytes(400000);
        // Serves 400000 bytes with status 206.
        server.serve("/slow.mp4", 206, "video/mp4", media, 20);
        DownloadInfo info = new DownloadInfo();
        info.videoId = "7001";
        info.downloadUrl = server.url("/slow.mp4");
        info.fileName = "slow";
        VideoDownloadController controller = DownloadManager.getInstance().getTaskQueue();
        controller.addDownloadTasksAsync(app, info, null);

        LongDownloadObject task = (LongDownloadObject) waitFor("7001", DownloadStatus.DOWNLOADING);
        // Waits up to 500 rounds of 10 ms real time for the first bytes on disk, so the pause
        // comes mid-transfer.
        for (int i = 0; i < 500 && new File(task.getFilePath()).length() == 0; i++) {
            Thread.sleep(10); // the status comes with the size, before the first bytes are written
        }
        controller.pauseTask(task);
        waitFor("7001", DownloadStatus.PAUSING);
        // 300 ms lets a write already under way finish before the partial size is measured.
        Thread.sleep(300);
        long part = new File(task.getFilePath()).length();
        // The part must be strictly between empty and complete, or the resume check below proves
        // nothing.
        assertTrue(part > 0 && part < media.length);

        controller.resumeTask(task);
        waitFor("7001", DownloadStatus.FINISHED);
        File file = new File(DownloadManager.getLocalPath("7001")[0]);
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        // The first request starts at byte 0. For example, a part of 65536 bytes must produce a
        // later request "/slow.mp4 bytes=65536-".
        assertEquals("/slow.mp4 bytes=0-", server.ranges.get(0));
        assertTrue(server.ranges.toString(), server.ranges.contains("/slow.mp4 bytes=" + part + "-"));

        final List<String> removed = new ArrayList<>();
        // Removal runs asynchronously and reports through onFinished.
        controller.removeDownloadTasksAsync(new ArrayList<DownloadObject>(Collections.singletonList(task)), new VideoDownloadController.RemoveCallback() {
            @Override
            public void onFinished() {
                removed.add("done");
            }
        }, true);
        // Waits until onFinished fired once and the lookup by "7001_01" returns null; that key
        // joins the video id and "01".
        for (int i = 0; i < 100 && !(removed.size() == 1 && controller.findDownloadObject("7001_01") == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A further 300 ms before the file and records are checked.
        Thread.sleep(300);
        assertFalse(file.exists());
        assertFalse(DownloadManager.hasTask("7001"));
        // The stored record table must be empty after the removal.
        assertTrue(com.download.v1.storage.DownloadManager.recordOperator.loadAll().isEmpty());
        server.stop();
    }

    @Test
    public void downloadsCutOffByTheProcessEndingGoOnAfterTheRestart() throws Exception {
        MediaServer server = new MediaServer();
        byte[] media = MediaServer.bytes(100000);
        File dir = new File(app.getFilesDir(), "download");
        dir.mkdirs();
        // Writes the first 32768 bytes to download/8001, as a part file the earlier run left
        // behind.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "8001"))) {
            out.write(media, 0, 32768);
        }
        // The records as the first run left them: one mid-transfer, one waiting, one paused.
        List<DownloadObject> left = new ArrayList<>();
        // Records 8001 to 8003, each served at /1.mp4 to /3.mp4 with the same bytes.
        for (int i = 1; i <= 3; i++) {
            server.serve("/" + i + ".mp4", 206, "video/mp4", media, 0);
            LongDownloadObject record = new LongDownloadObject("800" + i, "01");
            record.downloadUrl = server.url("/" + i + ".mp4");
            record.downloadFileDir = dir.getPath();
            record.fileName = "800" + i;
            record.downloadWay = 4;
            record.fileSize = media.length;
            // Only 8001 has progress, 32768, which matches its part file; the other two start at
            // 0.
            record.updateProgress(i == 1 ? 32768 : 0);
            // The codes go to 8001, 8002 and 8003 in that order. The assertions expect the first
            // two to finish and the third to stay PAUSING.
            record.setStatusCode(new int[]{1, 0, 5}[i - 1]);
            left.add(record);
        }
        com.download.v1.storage.DownloadManager.recordOperator.insertAll(left);

        // Restarting the module makes it read the stored records.
        startModule();

        for (String id : new String[]{"8001", "8002"}) {
            waitFor(id, DownloadStatus.FINISHED);
            assertArrayEquals(media, Files.readAllBytes(new File(DownloadManager.getLocalPath(id)[0]).toPath()));
        }
        // 8001 asked for the rest from byte 32768 instead of starting again from 0.
        assertTrue(server.ranges.toString(), server.ranges.contains("/1.mp4 bytes=32768-"));
        waitFor("8003", DownloadStatus.PAUSING);
        // The paused record's address was never requested.
        assertFalse(server.ranges.toString().contains("/3.mp4"));
        server.stop();
    }

    @Test
    public void onMobileDataWithWifiOnlyOnAWaitingDownloadDoesNotStartAtTheRestart() throws Exception {
        MediaServer server = new MediaServer();
        server.serve("/w.mp4", 206, "video/mp4", MediaServer.bytes(100000), 0);
        LongDownloadObject record = new LongDownloadObject("8101", "01");
        record.downloadUrl = server.url("/w.mp4");
        record.downloadFileDir = app.getFilesDir().getPath();
        record.fileName = "8101";
        record.downloadWay = 4;
        record.setStatusCode(0);
        com.download.v1.storage.DownloadManager.recordOperator.insertAll(Collections.<DownloadObject>singletonList(record));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes an LTE mobile connection the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Turns on the Wi-Fi-only download setting.
        SettingsManager.getInstance().putBoolean("setting_only_download_in_wifi", true);

        startModule();

        // Gives the module about 2 s of real time, in 40 rounds, to start the download if it were
        // going to.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The record's status code stays 0 and the server got no request.
        assertEquals(0, DownloadManager.getInstance().getTaskQueue().findDownloadObject("8101_01").getStatusCode());
        assertTrue(server.ranges.toString(), server.ranges.isEmpty());
        server.stop();
    }

    /** Stores a paused download, as a run before the restart left it. */
    private void leftPaused(DownloadObject record) {
        record.downloadUrl = "";
        record.downloadFileDir = app.getFilesDir().getPath();
        record.fileName = "left";
        record.downloadWay = 4;
        record.setStatusCode(5);
        List<DownloadObject> one = Collections.singletonList(record);
        // ShortDownloadObject records are stored through cacheOperator and every other record
        // through recordOperator.
        if (record instanceof ShortDownloadObject) {
            com.download.v1.storage.DownloadManager.cacheOperator.insertAll(one);
        } else {
            com.download.v1.storage.DownloadManager.recordOperator.insertAll(one);
        }
    }

    /** Restarts the module with the app's screen handed to it, and switches the network to info. */
    private void restartOnScreenThenSwitchTo(NetworkInfo info) throws Exception {
        startModule();
        // The started activity is handed to the download service, so its dialogs can show on the
        // app's screen.
        AppHelper.startDownloadService(Robolectric.buildActivity(Activity.class).setup().get());
        // A null info leaves no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast tells the module's receiver about the change, and the idle delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheNetworkWithDownloadsLeftWarnsOnTheAppsScreen() throws Exception {
        leftPaused(new LongDownloadObject("8201", "01"));
        leftPaused(new ShortDownloadObject("8202", "01"));
        restartOnScreenThenSwitchTo(null);
        List<String> shown = new ArrayList<>();
        // Collects the message of every dialog shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        String tip = app.getString(com.example.kgdownload.R.string.kg_down_net_error_tips);
        // Two identical tips, one for each download left behind.
        assertEquals(Arrays.asList(tip, tip), shown);
    }

    @Test
    public void goingOnOverMobileDataWhenAskedLetsANewDownloadRun() throws Exception {
        leftPaused(new ShortDownloadObject("8301", "01"));
        restartOnScreenThenSwitchTo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Confirms going on over mobile data in the dialog that the switch brought up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        DownloadInfo info = new DownloadInfo();
        info.videoId = "5003";
        DownloadManager.getInstance().getTaskQueue().addDownloadTasksAsync(app, info, null);
        // Passes only if the new download finishes over mobile data.
        waitFor("5003", DownloadStatus.FINISHED);
    }
}
