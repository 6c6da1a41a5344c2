/*
 * Downloads a segmented HTTP stream: it fetches a playlist, then fetches each segment URL it lists
 * into its own file, resuming partial files with Range requests. startWorker builds an
 * HttpDownloadWorker and submits it to ThreadPool.executor. The worker's onPrepare (runDownload)
 * loads or fetches the playlist into segmentUrls and allocates the read buffer. onExecute
 * (downloadSegments) then fetches the segments one by one through downloadFile. onPostExecute
 * (onComplete) reports either success or the last stored errorCode to the owning task. The
 * worker's steps share errorCode, downloadSuccess, doneSize, segmentUrls and buffer, so
 * downloadSegments depends on runDownload having filled segmentUrls and buffer first.
 */
package com.download.v1.http;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.TextUtils;

import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadObject;
import com.download.v1.engine.task.DownloadTask;
import com.download.v1.engine.task.worker.PriorityTask;
import com.download.v1.speed.SpeedCalculator;
import com.download.v1.speed.SpeedCalculator2;
import com.download.v1.storage.TaskManager;
import com.download.v1.thread.ThreadPool;
import com.download.v1.utils.CommonUtils;
import com.download.v1.utils.FileIoUtils;
import com.download.v1.utils.FileTypeUtils;
import com.download.v1.utils.FileUtils;
import com.download.v1.utils.NetworkUtils;
import com.download.v1.utils.ProgressUtils;
import com.download.v1.utils.StorageUtils;
import com.download.v1.utils.UrlUpdater;
import com.download.v1.utils.UserAgentUtils;
import com.briledex.v1.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Owning download task that holds at most one worker at a time; stopWorker, cancelWorker,
 * resetWorker and updateUrl all set worker to null, so a later startWorker can build a fresh one.
 */
public class SingleHttpDownloadTask extends DownloadTask<DownloadObject> {
    private Context context;
    private TaskManager taskManager;
    /**
     * Current worker, or null when none has been started; startWorker only creates a new one while
     * this is null.
     */
    private HttpDownloadWorker worker;

    /**
     * Does the network and file work on a pool thread and reports back through callback, the
     * owning DownloadTask, via notifyProgress, notifyFinished and notifyError.
     */
    protected static class HttpDownloadWorker extends PriorityTask implements UrlUpdater.ProgressCallback {
        /**
         * When non-null, cancel and onCancel both pass cancellation on to this signal.
         */
        private UrlUpdater.CancelSignal progressListener;
        /**
         * Volatile so that writes from cancel and from the URL-update callbacks are visible to
         * other threads.
         */
        private volatile boolean running = false;
        /**
         * Released at most once: every release path counts it down and then sets it to null, and
         * each path checks for null first, so later releases are skipped.
         */
        private CountDownLatch startLatch = new CountDownLatch(1);
        /**
         * Reset at the start of each downloadFile call and fed that segment's running byte count,
         * so the speed it reports covers only the current segment.
         */
        private SpeedCalculator2 speedCalculator = new SpeedCalculator(); //计算速度
        private DownloadTask<DownloadObject> callback;
        private DownloadObject task;
        /**
         * A 16384-byte read buffer allocated in runDownload and set to null in onComplete and
         * onCancel; downloadFile reads into it, so it needs runDownload to have run first.
         */
        private byte[] buffer;
        /**
         * Set from the downloadSegments result in onExecute and to true by completeIfFinished;
         * onComplete reads it to choose between notifyFinished and notifyError.
         */
        private boolean downloadSuccess = false;
        /**
         * Each failure path writes its own code, for example -1008 when storage is reported full
         * and -1009 when no network is active. Nothing clears it between segments, so onComplete
         * reports whichever code was written last.
         */
        private String errorCode;
        private Context context;
        /**
         * Set by startWorker right after the worker is submitted; cancel calls cancel(true) on it,
         * which asks for the running thread to be interrupted.
         */
        private Future future;
        private TaskManager config;
        private String url;
        /**
         * URLs from the playlist, in file order, holding only lines that start with "http".
         */
        private LinkedList<String> segmentUrls;
        /**
         * Reset to 0 when downloadSegments starts and increased by each segment's on-disk length
         * as the loop moves on.
         */
        private long doneSize; // bytes of the segments already on disk, before the current one

        /**
         * Passes 4 to PriorityTask as its argument; running starts as false, and each worker gets
         * its own new start latch.
         */
        protected HttpDownloadWorker(Context context, DownloadObject task, DownloadTask<DownloadObject> callback, TaskManager config) {
            super(4);
            this.context = context;
            this.task = task;
            this.callback = callback;
            this.config = config;
            this.running = false;
            this.startLatch = new CountDownLatch(1);
        }

        public void setFuture(Future future) {
            this.future = future;
        }

        /**
         * Prepare step: returns true only when a non-empty segment list is ready. Full storage
         * (-1008), an empty URL (-1002), a worker that is not running, or a playlist with no
         * usable URLs all return false; the last two set no code.
         */
        public boolean runDownload(final DownloadObject task) {
            boolean result = false;
            // Gives the pool thread background scheduling priority so the long download competes
            // less with foreground threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Fails early with -1008, before any network request, when StorageUtils reports the
            // download directory full for a 16384L threshold.
            if (StorageUtils.isStorageFull(task.downloadFileDir, 16384L)) {
                Logger2.debug("SingleHttpDownloadTask", "sdcard is full...");
                errorCode = "-1008";
            } else {
                url = getUrl(task);
                if(isRunning()) {
                    if(CommonUtils.isEmpty(url)) {
                        errorCode = "-1002";
                    } else {
                        buffer = new byte[16384];
                        // The playlist is cached next to the target path with ".m3u8" appended;
                        // for example a file path of /dir/video uses /dir/video.m3u8.
                        String m3u8Path = task.getFilePath() + ".m3u8";
                        File m3u8File = new File(m3u8Path);
                        // A playlist already on disk is reused, so a resumed download does not
                        // fetch it again. If the cached file holds no http lines, parseM3u8Urls
                        // returns an empty list and the playlist is fetched as if it were missing.
                        if (m3u8File.exists()) {
                            segmentUrls = parseM3u8Urls(m3u8Path);
                        }

                        if (segmentUrls == null || segmentUrls.isEmpty()) {
                            // The file is created before fetching; requestM3U8Tag then deletes
                            // whatever is there and writes the response body in its place.
                            FileUtils.createFile(m3u8File);
                            segmentUrls = resolveM3u8(url, m3u8Path);
                            if (segmentUrls != null && !segmentUrls.isEmpty()) {
                                Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "get m3u8 file from online");
                                File companyFile = new File(m3u8File.getParent(), "company.ts");
                                if (!companyFile.exists()) {
                                    FileIoUtils.copyFile(m3u8File.getPath(), companyFile.getPath());
                                }
                                result = true;
                            }
                        } else {
                            Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "get m3u8 file from local");
                            result = true;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onPrepare(Object input) {
            return runDownload((DownloadObject)input);
        }

        /**
         * Downloads one URL into file, appending to whatever bytes the file already holds. Returns
         * true when the stream reaches its end, or when the file already covers the known
         * fileSize; every other outcome returns false, usually after writing errorCode.
         */
        public boolean downloadFile(final String url, final File file, final DownloadObject task) {
            // Resetting here matters because downloadSize starts again for every segment file.
            speedCalculator.reset();
            boolean result = false;
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
            // With no active network, the method returns -1009 without sending a request.
            if (networkInfo == null) {
                errorCode = "-1009";
            } else {
                if(isRunning()) {
                    // The file is created if it is missing, but an existing file is kept, so its
                    // length counts as bytes already downloaded.
                    FileUtils.createFile(file);  //创建
                    long downloadSize = 0;
                    if (!file.exists()) {
                        downloadSize = 0;
                    } else {
                        downloadSize = file.length();
                    }
                    // The task's own progress value is read only for logging; the resume offset
                    // comes from the file length alone.
                    long downloadSize2 = task.getDownloadedSize();
                    Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "downloadSize:" + downloadSize);
                    Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "downloadSize2:" + downloadSize2);
                    Request.Builder builder = new Request.Builder()
                            .url(url);
                    // Resume request built from the local length; for example, a 3,000-byte tmp
                    // file sends "bytes=3000-", and an empty file sends "bytes=0-".
                    builder.addHeader("Range", String.format(Locale.ENGLISH, "bytes=%d-", downloadSize < 0 ? 0 : downloadSize));
                    builder.addHeader("Connection", "Keep-Alive");
                    builder.addHeader("User-Agent", UserAgentUtils.getUserAgent());
                    builder.tag(task.getKey());
                    // FORCE_NETWORK makes OkHttp skip its cache, so the ranged bytes always come
                    // from the server.
                    builder.cacheControl(CacheControl.FORCE_NETWORK);
                    Request request = builder.get().build();
                    Call httpCall = DownloadManager.getInstance().getHttpClient().newCall(request);
                    InputStream inputStream = null;
                    Response response = null;
                    ResponseBody responseBody = null;
                    BufferedInputStream bis = null;
                    FileOutputStream fos = null;
                    int byteOffset = 0;
                    try {
                        response = httpCall.execute();
                        if (response == null) {
                            Logger2.error("SingleHttpDownloadTask", task.getFileTitle() + "http return null response!");
                            errorCode = "-1003";
                            result = false;
                        } else if (!isRunning()) {
                            Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "is cancled!");
                            result = false;
                        } else {
                            responseBody = response.body();
                            if (responseBody == null) {
                                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "responseBody=null");
                                errorCode = "-1006";
                                result = false;
                            } else {
                                inputStream = responseBody.byteStream();
                                if (inputStream == null) {
                                    Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",服务器响应没有内容，InputStream == null");
                                    errorCode = "-1004";
                                    result = false;
                                } else {
                                    int responseCode = response.code();
                                    String contentType = response.header("Content-Type");
                                    String location = "";
                                    // After a redirect, the Location header is read from the
                                    // earlier response in the chain. It is passed on to
                                    // updateFileType and completeIfFinished.
                                    if (response.priorResponse() != null) {
                                        location = response.priorResponse().header("Location");
                                    }
                                    String etag = response.header("Etag");
                                    if (Logger2.isDebugEnabled()) {
                                        Logger2.debug("SingleHttpDownloadTask", "+++++++++++debug++++++++++++++++++++++++start");
                                        String file_name = response.header("Content-Disposition");
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",save path=:" + file.getAbsolutePath());
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "current download url=:" + url);
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",server return status code=:" + responseCode);
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",server return Content-Type=:" + contentType);
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",server return Content-Disposition=:" + file_name);
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",server return location=:" + location);
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",server return Etag=:" + etag);
                                        Logger2.debug("SingleHttpDownloadTask", "++++++++++++debug+++++++++++++++++++++++end");
                                    }

                                    // Worked cases: a 206 always counts as chunked, since
                                    // downloadSize is never negative; a 200 with an empty file
                                    // counts as chunked; a 200 with 500 bytes already on disk does
                                    // not, and goes to the branch that restarts the file.
                                    boolean isOk = responseCode == 200;
                                    // a 206 answer to the range request, or a 200 when asking from offset 0, is downloaded
                                    boolean isChunked = (responseCode == 206 && downloadSize >= 0) || (isOk && downloadSize == 0);
                                    // OkHttp reports -1 here when the server sends no
                                    // Content-Length.
                                    long contentLength = responseBody.contentLength();
                                    // Any status other than 200, 206 or 416 fails this segment
                                    // with -1006, zeroes the speed and pushes a progress update.
                                    if (!isOk && !isChunked && responseCode != 416) {
                                        errorCode = "-1006";
                                        downloadSuccess = false;
                                        task.updateTime = 0;
                                        callback.notifyProgress(-1);
                                        result = false;
                                    } else if (responseCode != 416 && isChunked) {
                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "\uff0cContentLength =" + contentLength);

                                        // The length is unknown (-1) or zero. The file counts as
                                        // done only when a known fileSize has already been reached
                                        // on disk by the earlier segments and this one; otherwise
                                        // the error is -1005.
                                        if (contentLength <= 0){
                                            // For example, with fileSize 10,000, 8,000 bytes from
                                            // earlier segments and 2,000 bytes in this file,
                                            // 10,000 >= 10,000, so an empty body still finishes
                                            // the segment.
                                            if((task.fileSize > 0) && (doneSize + downloadSize >= task.fileSize)) {
                                                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "\uff0cfile download finish1 =" + contentLength);
                                                // The type is worked out before renaming, because
                                                // renameWithType appends task.type to the file path.
                                                updateFileType(task, contentType, location, file);
                                                renameWithType(task);
                                                result = true;
                                            } else {
                                                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "content length error:return error");
                                                errorCode = "-1005";
                                                downloadSuccess = false;
                                                result = false;
                                            }
                                        } else {
                                            // Total size is the bytes already on disk, of the
                                            // earlier segments and this one, plus the bytes still
                                            // to come. For example, 1,000 bytes on disk and a
                                            // Content-Length of 4,000 give a fileSize of 5,000.
                                            // The task and its etag are updated only when this
                                            // total differs from the stored size.
                                            long contentLengthSum = doneSize + downloadSize + contentLength;

                                            if((contentLengthSum > 0) && (contentLengthSum != task.fileSize)) {
                                                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",total size:" + contentLengthSum);
                                                task.fileSize = contentLengthSum;
                                                task.etag = etag;
                                                updateFileType(task, contentType, location, file);
                                                // Each segment sets fileSize to doneSize plus its
                                                // own full length, so fileSize covers the earlier
                                                // segments and the current one. Progress is reported
                                                // on the same scale: all bytes already on disk.
                                                task.updateProgress(doneSize + downloadSize);
                                                callback.notifyProgress(-1);
                                            }

                                            try {
                                                // Append mode writes the new bytes after the ones
                                                // already in the file, which matches the Range
                                                // offset that was requested.
                                                bis = new BufferedInputStream(inputStream);
                                                fos = new FileOutputStream(file, true);
                                                long lastTime = 0;
                                                while (true) {
                                                    // Cancellation is checked once per loop pass, so a
                                                    // stop takes effect after at most one read.
                                                    if (!isRunning()) {
                                                        result = false;
                                                        Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + " Is Cancelled2");
                                                        break;
                                                    }

                                                    // Download outputstream
                                                    if (byteOffset < buffer.length) {
                                                        int len = bis.read(buffer, byteOffset, buffer.length - byteOffset);
                                                        if (len != -1) {
                                                            downloadSize += len;
                                                            byteOffset += len;
                                                            if (byteOffset < buffer.length) {
                                                                continue;
                                                            }
                                                        } else {
                                                            // At end of stream, the partly filled buffer is
                                                            // written, the streams are closed and the file is
                                                            // synced before the method reports success.
                                                            if (byteOffset > 0) {
                                                                fos.write(buffer, 0, byteOffset);
                                                                byteOffset = 0;
                                                            }
                                                            closeQuietly(bis);
                                                            closeQuietly(inputStream);
                                                            FileDescriptor fd = fos.getFD();
                                                            if (fd != null) {
                                                                // fsync forces the written bytes out to storage, so
                                                                // a successful segment is not lost if the process
                                                                // dies right afterwards.
                                                                fd.sync();
                                                            }
                                                            closeQuietly(fos);
                                                            result = true;
                                                            break;
                                                        }
                                                    }

                                                    // 写文件
                                                    fos.write(buffer, 0, byteOffset);
                                                    byteOffset = 0;
                                                    // Progress and speed are updated after every full
                                                    // buffer, but listeners are only notified on the
                                                    // timed path below.
                                                    task.updateProgress(doneSize + downloadSize);
                                                    // Update download speed
                                                    task.updateTime = speedCalculator.computeSpeed(downloadSize);
                                                    long time = System.currentTimeMillis();
                                                    // Listeners are notified at most once every 2000 ms;
                                                    // since lastTime starts at 0, the first full buffer
                                                    // notifies straight away.
                                                    if (time - lastTime >= 2000) {
                                                        lastTime = time;
                                                        callback.notifyProgress(-1);
                                                        if(Logger2.isDebugEnabled()) Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",downloaded size:" + downloadSize + ", " + ProgressUtils.getPercent(downloadSize, task.fileSize) + "%,speed=" + task.updateTime + "B/s");
                                                    }
                                                }
                                            } catch (IOException ioe) {
                                                Logger2.debug("SingleHttpDownloadTask", "download error:" + errorCode + ":" + ioe.getMessage());
                                                if (completeIfFinished(task, file, response, contentType, location)) {
                                                    Logger2.debug("SingleHttpDownloadTask", "ingore exception:file is finished!!");
                                                    result = true;
                                                } else if (StorageUtils.isStorageFull(task.downloadFileDir, 16384L)) {
                                                    Logger2.debug("SingleHttpDownloadTask", "sdcard is full..");
                                                    errorCode = "-1008";
                                                    task.updateTime = 0;
                                                    downloadSuccess = false;
                                                    result = false;
                                                } else if (!StorageUtils.isStorageAvailable(task.downloadFileDir)) {
                                                    Logger2.debug("SingleHttpDownloadTask", "io exception!");
                                                    errorCode = "-1007";
                                                    downloadSuccess = false;
                                                    task.updateTime = 0;
                                                    result = false;
                                                } else {
                                                    result = false;
                                                }
                                            } finally {
                                                // closeQuietly ignores null and swallows close
                                                // errors, so closing streams the end-of-stream
                                                // branch already closed does not throw.
                                                closeQuietly(bis);
                                                closeQuietly(inputStream);
                                                closeQuietly(fos);
                                            }
                                        }
                                    } else {
                                        // Reached for 416, and for 200 when resuming from a
                                        // non-zero offset. The local file is
                                        // emptied and progress set back to the earlier segments, so
                                        // the next attempt asks for bytes=0-. This attempt still
                                        // returns false.
                                        if (file.exists()) {
                                            file.delete();//删除本地文件
                                            file.createNewFile(); //重建之
                                            task.updateProgress(doneSize);
                                            task.updateTime = 0;
                                            callback.notifyProgress(-1);
                                        }
                                        result = false;
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        Logger2.error("SingleHttpDownloadTask", "e=" + e);
                        if (NetworkUtils.getActiveNetworkInfo(DownloadManager.getInstance().getContext()) == null) {
                            errorCode = "-1009";
                        }
                        result = false;
                    } finally {
                        // The body is closed on every path so the connection is released; runtime
                        // errors from close are swallowed.
                        try {
                            if (response != null && response.body() != null) {
                                response.body().close();
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public void onNotifyResult(Object o) {
            notifyResult((DownloadObject)o);
        }

        /**
         * notify the download result to the task object
         *
         * @param task    the task that needs to be nofitied
         */
        public void notifyResult(final DownloadObject task) {
            callback.notifyError(errorCode, false);
        }

        @Override
        public void cancel() {
            super.cancel();
            if(future != null) {
                future.cancel(true);
            }

            running = false;
            if(startLatch != null) {
                startLatch.countDown();
                startLatch = null;
            }

            if(progressListener != null) {
                progressListener.cancel();
            }
        }

        private void replaceInFile(String filePath, String oldStr, String newStr){
            StringBuilder buffer = FileIoUtils.readFile(filePath, "utf-8");
            String str = buffer.toString().replace(oldStr, newStr);
            FileIoUtils.writeFile(filePath, str);
        }

        /**
         * Fetches the segments in order. A failed segment makes the result false but does not stop
         * the loop, so later segments are still tried; only cancellation breaks out early.
         * Segments whose final file already exists are skipped.
         */
        public boolean downloadSegments(DownloadObject task) {
            boolean result = true;
            doneSize = 0;
            for (String str : segmentUrls) {
                if (!isRunning()) {
                    result = false;
                    break;
                }

                String fileSaveName = task.getDownloadFileDir() + "/" + str.substring(str.lastIndexOf("/"));
                Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "str " + str + "; fileSaveName = " + fileSaveName);
                File segmentFile = new File(fileSaveName);
                // A final file only appears through a rename after a successful download, so
                // finding one means the segment is complete.
                if (!segmentFile.exists()) {
                    // Bytes go to a .tmp file first; if a run stops partway, the next run resumes
                    // that file through its Range offset.
                    File tmpFile = new File(fileSaveName + ".tmp");
                    boolean singleResult = downloadFile(str, tmpFile, task);
                    Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "result " + singleResult);
                    if (singleResult) {
                        // The rename result is only logged; the company.ts entry is rewritten
                        // whenever the download itself succeeded.
                        boolean renameResult = tmpFile.renameTo(segmentFile);
                        Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "reNameResult " + renameResult);
                        replaceInFile(task.getDownloadFileDir() + "/company.ts", str, "file://" + segmentFile.getAbsolutePath());
                    }

                    if(!singleResult) {
                        result = false;
                    }

                } else {
                    Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "segment have download");
                }
                // A failed segment leaves no final file, and File.length returns 0 for it, so it
                // adds nothing to doneSize.
                doneSize += segmentFile.length();
                task.updateProgress(doneSize);
            }
            return result;
        }

        @Override
        public boolean onExecute(Object input) {
            downloadSuccess = downloadSegments((DownloadObject)input);
            return downloadSuccess;
        }

        /**
         * Reports success or failure of the download to the owning task.
         */
        public void onComplete(final DownloadObject task) {
            // Drops the buffer before reporting, since no further reads happen after completion.
            buffer = null;
            // downloadSuccess is set once every segment is on disk, or by completeIfFinished.
            // Every other outcome is reported as an error with the last stored errorCode.
            if(downloadSuccess) {
                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",download finish!");
                callback.notifyFinished();
            } else {
                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + ",download error，errorCode:" + errorCode);
                callback.notifyError(errorCode, true);
            }
        }

        @Override
        public void onPostExecute(Object o) {
            onComplete((DownloadObject)o);
        }

        @Override
        public Object getDownloadObject() {
            return getTask();
        }

        public DownloadObject getTask() {
            return task;
        }

        /**
         * Releases the buffer and passes cancellation on to progressListener if one is set; it
         * does not report an error.
         */
        public void onCancel(final DownloadObject task) {
            Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "，download cancel..");
            buffer = null;
            if (progressListener != null) {
                progressListener.cancel();
            }
        }

        @Override
        public void onCancelled(Object o) {
            // Framework hook that forwards to onCancel.
            onCancel((DownloadObject)o);
        }


        @Override
        public void onStartUrlUpdate(final DownloadObject task) {

        }

        /**
         * Fetches the playlist into filePath and parses it. If the first URL ends with ".m3u8", it
         * is taken as a nested playlist and fetched the same way into the same file. Returns null
         * when the fetch fails or no http lines are found, and the list of URLs otherwise.
         */
        private static LinkedList<String> resolveM3u8(String url, String filePath) {
            Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "url = " + url + "; filePath = " + filePath);
            String returnResult = requestM3U8Tag(url, filePath);
            if (TextUtils.equals(returnResult, "noError")) {
                LinkedList<String> m3u8Urls = parseM3u8Urls(filePath);
                if (m3u8Urls != null && !m3u8Urls.isEmpty()) {
                    if (Logger2.isDebugEnabled()) {
                        for (String str : m3u8Urls) {
                            Logger2.debugTagged("SingleHttpDownloadTask", "requestM3U8Tag", "url = " + str);
                        }
                    }

                    String str_0 = m3u8Urls.get(0);
                    if(str_0.endsWith(".m3u8")){
                        return resolveM3u8(str_0, filePath);
                    }

                    return m3u8Urls;
                }
            }

            return null;
        }

        /**
         * Sends a GET with "bytes=0-" and accepts 200, 206 or 416, deleting any existing file at
         * filePath and writing the body in its place. Returns "noError", "unKnownError", or a code
         * such as -1003, -1004 or -1006.
         */
        private static String requestM3U8Tag(String url, String filePath) {
            Request.Builder builder = new Request.Builder()
                    .url(url);
            builder.addHeader("Range", String.format(Locale.ENGLISH, "bytes=%d-", 0));
            builder.addHeader("Connection", "Keep-Alive");
            builder.addHeader("User-Agent", UserAgentUtils.getUserAgent());
            builder.tag("requestM3U8Tag");
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            Request request = builder.get().build();
            Call httpCall = DownloadManager.getInstance().getHttpClient().newCall(request);
            InputStream inputStream = null;
            ResponseBody responseBody = null;
            int responseCode = 0;
            Response response = null;
            String resultCode = "";
            try {
                response = httpCall.execute();
                if (response == null) {
                    Logger2.error("SingleHttpDownloadTask", "requestM3U8Tag http return null response!");
                    resultCode = "-1003";
                } else {
                    responseBody = response.body();
                    if (responseBody == null) {
                        Logger2.warn("SingleHttpDownloadTask", "requestM3U8Tag responseBody=null");
                        resultCode = "-1006";
                    } else {
                        inputStream = responseBody.byteStream();
                        if (inputStream == null) {
                            Logger2.warn("SingleHttpDownloadTask", "requestM3U8Tag, 服务器响应没有内容，InputStream == null");
                            resultCode = "-1004";
                        } else {
                            responseCode = response.code();
                            String contentType = response.header("Content-Type");
                            String location = "";
                            if (response.priorResponse() != null) {
                                location = response.priorResponse().header("Location");
                            }
                            String etag = response.header("Etag");
                            if (Logger2.isDebugEnabled()) {
                                Logger2.debug("SingleHttpDownloadTask", "+++++++++++debug++++++++++++++++++++++++start");
                                String file_name = response.header("Content-Disposition");
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + "current download url=:" + url);
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + ",server return status code=:" + responseCode);
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + ",server return Content-Type=:" + contentType);
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + ",server return Content-Disposition=:" + file_name);
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + ",server return location=:" + location);
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + ",server return Etag=:" + etag);
                                Logger2.debug("SingleHttpDownloadTask", "++++++++++++debug+++++++++++++++++++++++end");
                            }

                            boolean isOk = responseCode == 200;
                            boolean isPartialOk = responseCode == 206;
                            long contentLength = responseBody.contentLength();
                            if (!isOk && !isPartialOk && responseCode != 416) {
                                Logger2.warn("SingleHttpDownloadTask", "requestM3U8Tag" + "，Range error");
                                resultCode = "-1006";
                            } else {
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + "，ContentLength = " + contentLength);
                                File file = new File(filePath);
                                if (file.isFile() && file.exists()) {
                                    boolean deleteResult = file.delete();
                                    Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + "，delete = " + deleteResult);
                                }
                                boolean saveResult = copyStreamToFile(inputStream, file);
                                Logger2.debug("SingleHttpDownloadTask", "requestM3U8Tag" + "，saveResult = " + saveResult);
                                resultCode = saveResult ? "noError" : "unKnownError";
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                resultCode = "unKnownError";
            } finally {
                // The body is closed on every path, including the one where reading the stream
                // failed.
                closeQuietly(responseBody);
            }

            return resultCode;
        }

        /**
         * Copies the stream into file with the same fill-then-write loop used in downloadFile.
         * Returns true at a normal end of stream and false on any exception.
         */
        private static boolean copyStreamToFile(InputStream inputStream, File file) {
            BufferedInputStream bis = null;
            FileOutputStream fos = null;
            int byteOffset = 0;
            try {
                bis = new BufferedInputStream(inputStream);
                fos = new FileOutputStream(file, true);
                byte[] buffer = new byte[16 * 1024];//buffer的大小
                while (true) {

                    // Download outputstream
                    if (byteOffset < buffer.length) {
                        int len = bis.read(buffer, byteOffset, buffer.length - byteOffset);
                        if (len != -1) {
                            byteOffset += len;
                            if (byteOffset < buffer.length) {
                                continue;
                            }
                        } else {
                            if (byteOffset > 0) {
                                fos.write(buffer, 0, byteOffset);
                                byteOffset = 0;
                            }
                            closeQuietly(bis);
                            closeQuietly(inputStream);
                            fos.getFD().sync();
                            closeQuietly(fos);
                            fos.flush();
                            break;
                        }
                    }

                    // 写文件
                    fos.write(buffer, 0, byteOffset);
                    byteOffset = 0;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(fos);
                closeQuietly(bis);
            }
            return true;
        }

        /**
         * Keeps only lines starting with "http", so # tag lines and relative URIs are left out.
         * Returns an empty list, never null, when the file cannot be read.
         */
        private static LinkedList<String> parseM3u8Urls(String filePath) {
            LinkedList<String> linkedList = new LinkedList<>();
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(filePath));
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("http")) {
                        linkedList.add(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(br);
            }

            return linkedList;
        }

        /**
         * 释放IO资源
         */
        public static void closeQuietly(final Closeable closeable) {
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (final Throwable e) {
                try {
                    Method closeMethod = closeable.getClass().getDeclaredMethod("close");
                    closeMethod.setAccessible(true);
                    closeMethod.invoke(closeable);
                } catch (Throwable e1) {
                }
            }
        }

        @Override
        public void onUrlUpdated(final DownloadObject task) {
            Logger2.debug("SingleHttpDownloadTask", "=====update path success for:" + task.source);
            running = false;
            if (isRunning()) {
                if (task != null) {
                    this.task.downloadUrl = task.downloadUrl;
                    try {
                        prepareSniffedPath(this.task);
                    } catch (IOException ignored) {
                    }
                }
            }
            if (startLatch != null) {
                startLatch.countDown();
                startLatch = null;
            }
        }

        @Override
        public void onUrlUpdateFailed(final DownloadObject task) {

            running = false;
            if (startLatch != null) {
                startLatch.countDown();
                startLatch = null;
            }
        }

        /**
         * Recreates the target file as empty and zeroes progress and speed, so the next download
         * starts from byte 0. A type of m3u8 is reset to unknown when a new URL exists.
         */
        private void prepareSniffedPath(final DownloadObject task) throws IOException {
            Logger2.debug("SingleHttpDownloadTask", "sniffer get new path:" + task.downloadUrl);
            File file = new File(task.getFilePath());
            FileUtils.deleteFile(file);
            FileUtils.createFile(file);
            if (TextUtils.equals(task.type, "m3u8") && !TextUtils
                    .isEmpty(task.downloadUrl)) {
                task.type = FileTypeUtils.VideoType.UNKNOWN.value;
            }
            task.updateProgress(0);
            task.updateTime = 0;
            callback.notifyProgress(-1);
        }

        /**
         * Fills in the type only when it is empty or unknown: first from the Content-Type header,
         * then, if that still gives unknown, from the header bytes of the downloaded file.
         */
        private void updateFileType(final DownloadObject task, String contentType, String location, File file) {
            if (TextUtils.isEmpty(task.type) || TextUtils.equals(FileTypeUtils.VideoType.UNKNOWN.value, task.type)) {
                task.type = FileTypeUtils.getTypeFromContentType(contentType).getExtension();
                Logger2.debug("SingleHttpDownloadTask", "get file type(by content type)=" + task.type);
                if (TextUtils.equals(task.type, FileTypeUtils.VideoType.UNKNOWN.value)) {
                    task.type = FileTypeUtils.getTypeFromFileHeader(file.getAbsolutePath()).value;
                    Logger2.debug("SingleHttpDownloadTask", "get file type(by file header)=" + task.type);
                }
            }
        }

        /**
         * For any type other than m3u8, video or unknown, task.type is appended as-is to the file
         * path. Only if the rename succeeds is the same suffix added to showName, or to fileName
         * when showName is empty.
         */
        private void renameWithType(DownloadObject task){
            if (!TextUtils.equals("m3u8", task.type) && !TextUtils.equals("video", task.type) &&
                    !TextUtils.equals(FileTypeUtils.VideoType.UNKNOWN.value, task.type)) {
                File file = new File(task.getFilePath());
                File fileTo = new File(task.getFilePath() + task.type);
                if (file.renameTo(fileTo)) {
                    Logger2.debug("SingleHttpDownloadTask", "download succ rename filename to:" + fileTo);
                    if (!TextUtils.isEmpty(task.showName)) {
                        task.showName += task.type;
                    } else {
                        task.fileName += task.type;
                    }
                }
            }
        }

        /**
         * Counts the download as done once the earlier segments and the file are at least
         * fileSize long; with fileSize 0, any length passes. It closes the body, marks progress
         * full, and sets the type and extension.
         */
        private boolean completeIfFinished(final DownloadObject task, File file, Response response, String contentType, String location) {
            if (doneSize + file.length() >= task.fileSize) {
                try {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (RuntimeException e) {
                }

                Logger2.debug("SingleHttpDownloadTask", task.getFileTitle() + "，file download finish1 ");
                // Progress jumps straight to fileSize and the speed is set to 0, so listeners see
                // a finished state at once.
                task.updateProgress(task.fileSize);
                task.updateTime = 0;
                updateFileType(task, contentType, location, file);
                renameWithType(task);
                callback.notifyProgress(-1);
                // Setting this lets onComplete report success even though the segment's read ended
                // with an exception.
                downloadSuccess = true;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public long getTimeout(long timeout) {
            return 10000;
        }
    }

    /**
     * Clears the stored speed so a reused DownloadObject does not show a stale speed before the
     * first update.
     */
    public SingleHttpDownloadTask(Context context, DownloadObject task, int priority, TaskManager config) {
        super(task, priority);
        task.updateTime = 0;
        this.context = context;
        this.taskManager = config;
    }

    /**
     * Uses the task's own priority.
     */
    public SingleHttpDownloadTask(Context context, final DownloadObject task, TaskManager config) {
        this(context, task, task.getPriority(), config);
    }

    /**
     * The worker reads its URL straight from the DownloadObject, so a URL set by updateUrl reaches
     * the next worker.
     */
    protected static String getUrl(final DownloadObject task) {
        return task.downloadUrl;
    }

    @Override
    protected boolean stopWorker(boolean interruptWorker) {
        boolean res = true;
        if(worker != null) {
            try {
                worker.cancel();
                worker = null;
            } catch(Exception e) {
                res = false;
            }
        }
        return res;
    }

    @Override
    protected boolean updateUrl(String path, boolean force2) {
        DownloadObject downloadObject = getDownloadObject();
        downloadObject.downloadUrl = path;
        worker = null;
        return true;
    }

    @Override
    protected boolean startWorker() {
        if(worker != null) {
            return false;
        }

        worker = new HttpDownloadWorker(context, getDownloadObject(), this, taskManager);
        Future<?> future = ThreadPool.executor.submit(worker);
        worker.setFuture(future);
        return true;
    }

    @Override
    protected boolean cancelWorker() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }

        return true;
    }

    @Override
    protected boolean resetWorker() {
        worker = null;
        return true;
    }
}
