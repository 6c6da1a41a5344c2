/*
 * Runs HttpDownloadTask with downloadWay 4 through TransferRecorder against a MediaServer that
 * serves a 40000-byte body. The tests check the Range requests sent, the bytes on disk, the final
 * file name and the task's status. Each test builds a fresh task saving "clip" under
 * files/download, and some first write a part file and set fileSize and progress to match, as
 * after an interrupted transfer. Wi-Fi is made active before each test, and the server is stopped
 * after it.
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The single-file ranged transfer (downloadWay 4) against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTaskTest {
    private final byte[] media = MediaServer.bytes(40000);
    private Context context;
    private MediaServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestModule.wifi(context);
        server = new MediaServer();
        dir = new File(context.getFilesDir(), "download");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call makes a new task "v1" with status 0, pointed at path on this test's server.
     */
    private DownloadObject task(String path) {
        LongDownloadObject task = new LongDownloadObject("v1", "01");
        task.downloadUrl = server.url(path);
        task.downloadFileDir = dir.getPath();
        task.fileName = "clip";
        task.downloadWay = 4;
        task.setStatusCode(0);
        return task;
    }

    /**
     * Writes the first length bytes of media as the part file "clip", replacing any earlier one.
     */
    private void writePart(int length) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, "clip"))) {
            out.write(media, 0, length);
        }
    }

    @Test
    public void resumesFromThePartAlreadyOnDiskAndNamesTheFileByItsType() throws Exception {
        server.serve("/v.mp4", 206, "video/mp4", media, 0);
        DownloadObject task = task("/v.mp4");
        // With 16384 of 40000 bytes on disk and in progress, the engine asks for "bytes=16384-"
        // and the server sends bytes 16384 to 39999.
        writePart(16384);
        task.fileSize = media.length;
        task.updateProgress(16384);

        assertEquals("done", new TransferRecorder().run(new HttpDownloadTask(context, task, new TaskManager())));

        assertEquals(Arrays.asList("/v.mp4 bytes=16384-"), server.ranges);
        // The finished file gets ".mp4" added, the suffix matching the answer's video/mp4 type.
        File file = new File(dir, "clip.mp4");
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        assertEquals(file.getPath(), task.getFilePath());
        assertEquals(2, task.getStatusCode());
        // progress is cast to int for the check and is 100 when complete.
        assertEquals(100, (int) task.progress);
    }

    @Test
    public void aFileAlreadyWholeOnDiskIsCompleteWhenTheServerHasNothingMoreToSend() throws Exception {
        server.serve("/v.mp4", 206, "video/mp4", media, 0);
        DownloadObject task = task("/v.mp4");
        // The whole body is already on disk, so the request starts at 40000.
        writePart(media.length);
        task.fileSize = media.length;
        task.updateProgress(media.length);
        // The range from the end is refused with 416.
        assertEquals("done", new TransferRecorder().run(new HttpDownloadTask(context, task, new TaskManager())));
        assertEquals(Arrays.asList("/v.mp4 bytes=40000-"), server.ranges);
        // The file on disk is left equal to media.
        assertArrayEquals(media, Files.readAllBytes(new File(task.getFilePath()).toPath()));

        // A 206 with no length, the file at its known size.
        server.noLength = true;
        // A fresh task with fileSize equal to the 16384-byte part, while the server sends bytes
        // 16384 to 39999 chunked.
        writePart(16384);
        task = task("/v.mp4");
        task.fileSize = 16384;
        task.updateProgress(16384);
        assertEquals("done", new TransferRecorder().run(new HttpDownloadTask(context, task, new TaskManager())));
        assertEquals(2, task.getStatusCode());
    }

    @Test
    public void refusesAnAnswerThatIsNoVideo() throws Exception {
        // A text/html answer ends with "-1005", with continueNext set, and the task at status 3.
        server.serve("/page", 206, "text/html", media, 0);
        DownloadObject task = task("/page");
        // The backup address is the same page, so trying it gives the same kind of answer.
        task.webUrl = task.downloadUrl;

        TransferRecorder recorder = new TransferRecorder();
        assertEquals("-1005", recorder.run(new HttpDownloadTask(context, task, new TaskManager())));
        assertTrue(recorder.continueNext);
        assertEquals(3, task.getStatusCode());
        assertEquals("-1005", task.errorCode);
    }

    @Test
    public void aServerErrorIsRetriedOnTheBackupAddressThenFails() throws Exception {
        server.serve("/v.mp4", 500, "video/mp4", media, 0);
        server.serve("/backup.mp4", 500, "video/mp4", media, 0);
        DownloadObject task = task("/v.mp4");
        task.webUrl = server.url("/backup.mp4");

        // The recorded requests show each address asked twice from 0 before "-1006" is reported.
        assertEquals("-1006", new TransferRecorder().run(new HttpDownloadTask(context, task, new TaskManager())));
        assertEquals(Arrays.asList("/v.mp4 bytes=0-", "/v.mp4 bytes=0-", "/backup.mp4 bytes=0-", "/backup.mp4 bytes=0-"), server.ranges);
    }

    @Test
    public void aWholeAnswerToARangeEmptiesThePartFileAndTheWholeAnswerFromTheStartIsKept() throws Exception {
        // Status 200 makes the server ignore the Range and send the whole body.
        server.serve("/v.mp4", 200, "video/mp4", media, 0);
        DownloadObject task = task("/v.mp4");
        writePart(16384);
        task.fileSize = media.length;
        task.updateProgress(16384);

        assertEquals("done", new TransferRecorder().run(new HttpDownloadTask(context, task, new TaskManager())));

        // The answer to "bytes=16384-" is whole, so the engine asks again from 0 and keeps that
        // answer as the file.
        assertEquals(Arrays.asList("/v.mp4 bytes=16384-", "/v.mp4 bytes=0-"), server.ranges);
        assertArrayEquals(media, Files.readAllBytes(new File(dir, "clip.mp4").toPath()));
        assertEquals(2, task.getStatusCode());
    }
}
