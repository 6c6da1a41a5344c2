/*
 * Downloads one HTTP resource into a local file, resuming from the bytes already on disk with a
 * Range request. HttpDownloadTask owns at most one HttpDownloadWorker at a time: startWorker
 * builds one and submits it to ThreadPool.executor, and cancel, stop, reset or a URL change drop
 * that reference so the next start builds a fresh worker. The worker runs prepare, execute,
 * post-execute, cancel and notify hooks that map to prepareDownload, download, finishDownload,
 * cancelDownload and reportError. It shares the DownloadObject's progress, size, type and URL
 * fields with the task, and reports through notifyProgress, notifyFinished and notifyError. When
 * UrlUpdater says the address must change, the worker starts an update and blocks on a latch until
 * an update callback or cancel releases it.
 */
package com.download.v1.http;

import android.content.Context;
import android.text.TextUtils;

import com.download.v1.DownloadManager;
import com.download.v1.bean.DownloadObject;
import com.download.v1.bean.ShortDownloadObject;
import com.download.v1.engine.task.DownloadTask;
import com.download.v1.engine.task.worker.PriorityTask;
import com.download.v1.speed.SpeedCalculator;
import com.download.v1.speed.SpeedCalculator2;
import com.download.v1.storage.TaskManager;
import com.download.v1.thread.ThreadPool;
import com.download.v1.utils.FileTypeUtils;
import com.download.v1.utils.FileUtils;
import com.download.v1.utils.NetworkUtils;
import com.download.v1.utils.ProgressUtils;
import com.download.v1.utils.StorageUtils;
import com.download.v1.utils.UrlUpdater;
import com.download.v1.utils.UrlUpdater.CancelSignal;
import com.download.v1.utils.UrlUpdater.ProgressCallback;
import com.download.v1.utils.UserAgentUtils;
import com.briledex.v1.log.Logger2;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Task-side wrapper whose worker-control overrides do the work; every override except stopWorker
 * always returns true or reports whether a new worker was created.
 */
public class HttpDownloadTask extends DownloadTask<DownloadObject> {
    /**
     * Kept only so each new worker gets the context and listener it needs.
     */
    private Context _context;
    private HttpDownloadWorker _worker;
    private TaskManager _listener;

    public HttpDownloadTask(Context context, DownloadObject downloadObject, TaskManager listener) {
        this(context, downloadObject, downloadObject.getPriority(), listener);
    }

    public HttpDownloadTask(Context context, DownloadObject downloadObject, int priority, TaskManager listener) {
        super(downloadObject, priority);
        // updateTime is the field the worker later fills with the computed speed, so a new task
        // starts by showing zero speed.
        downloadObject.updateTime = 0;
        _context = context;
        _listener = listener;
    }

    @Override
    protected boolean stopWorker(boolean outQueue) {
        // Returns false only when cancel throws; in that case the assignment to null is skipped,
        // so the old worker reference stays in place.
        boolean ret = true;
        if (_worker != null) {
            try {
                _worker.cancel();
                _worker = null;
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    @Override
    protected boolean updateUrl(String url, boolean rightNow) {
        // The URL is written straight into the shared DownloadObject and the current worker is not
        // cancelled, only forgotten. The next startWorker builds a new worker, which reads this
        // URL; rightNow is not consulted.
        getDownloadObject().downloadUrl = url;
        _worker = null;
        return true;
    }

    @Override
    protected boolean startWorker() {
        boolean ret = false;
        // Starting is a no-op that returns false while a worker is still referenced, so a second
        // start cannot submit a duplicate worker. The future is stored so cancel can interrupt the
        // running thread.
        if (_worker == null) {
            _worker = new HttpDownloadWorker(_context, getDownloadObject(), this, _listener);
            Future future = ThreadPool.executor.submit(_worker);
            _worker.setFuture(future);
            ret = true;
        }
        return ret;
    }

    @Override
    protected boolean cancelWorker() {
        // Unlike stopWorker, any exception from cancel propagates to the caller here.
        if (_worker != null) {
            _worker.cancel();
            _worker = null;
        }
        return true;
    }

    @Override
    protected boolean resetWorker() {
        // Forgets the worker without cancelling it, so any thread still running it carries on but
        // is no longer reachable from this task.
        _worker = null;
        return true;
    }

    /**
     * Runnable unit of work that performs one download attempt per onExecute call. Through its
     * boolean results the worker decides whether the attempt is retried, and it carries the error
     * code and the finished flag forward to finishDownload.
     */
    protected static class HttpDownloadWorker extends PriorityTask implements ProgressCallback {
        private Context context;
        private DownloadObject downloadObject;
        private DownloadTask<DownloadObject> callback;
        private Future future;
        private CancelSignal urlUpdateHandle;
        /**
         * Written by cancel, the URL-update callbacks and the two places that start an update, and
         * read in waitForUrlUpdate's loop; volatile makes those writes visible across threads.
         */
        private volatile boolean urlUpdating = false;
        /**
         * Replaced with a new latch each time an update starts and set to null after being counted
         * down, so each latch is released at most once through these paths.
         */
        private CountDownLatch urlUpdateLatch = new CountDownLatch(1);// 更地址地址是否在进行中
        private byte[] buffer;// 凑满一块再刷到sdcard，减少对sdcard的写入次数
        private String downloadUrl;
        /**
         * Set to one of the string codes below just before an attempt gives up, and reported by
         * finishDownload or reportError.
         */
        private String errorCode;
        private TaskManager taskListener;

        private SpeedCalculator2 speedCalculator = new SpeedCalculator(); // 用来计算下载速度的

        /**
         * Only finishIfComplete and the zero-length success branch set this true; finishDownload
         * uses it to choose between notifyFinished and notifyError.
         */
        private boolean finished = false;

        protected HttpDownloadWorker(Context context, DownloadObject ob, DownloadTask<DownloadObject> callback, TaskManager taskListener) {
            // A ShortDownloadObject passes 1 to PriorityTask and any other object passes 4. The
            // latch is recreated here so a new worker never inherits a released one.
            super(ob instanceof ShortDownloadObject ? 1L : 4L);
            this.context = context;
            downloadObject = ob;
            this.callback = callback;
            this.taskListener = taskListener;
            urlUpdating = false;
            urlUpdateLatch = new CountDownLatch(1);
        }

        public void setFuture(Future future) {
            this.future = future;
        }

        @Override
        public long getTimeout(long remains) {
            return 1000;
        }

        @Override
        public boolean onPrepare(Object object) {
            return prepareDownload((DownloadObject) object);
        }

        @Override
        public boolean onExecute(Object object) {
            return download((DownloadObject) object);
        }

        @Override
        public void onPostExecute(Object object) {
            finishDownload((DownloadObject) object);
        }

        @Override
        public void onCancelled(Object object) {
            cancelDownload((DownloadObject) object);
        }

        @Override
        public void onNotifyResult(Object object) {
            reportError((DownloadObject) object);
        }

        @Override
        public void cancel() {
            super.cancel();
            if (future != null) {
                future.cancel(true);
            }
            urlUpdating = false;
            if (urlUpdateLatch != null) {
                urlUpdateLatch.countDown();
                urlUpdateLatch = null;
            }
            if (urlUpdateHandle != null) {
                urlUpdateHandle.cancel();
            }
        }

        public boolean prepareDownload(DownloadObject ob) {
            boolean ret = false;
            // The background priority applies to whichever pool thread runs this worker.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);// 尽量降低下载的cpu和硬盘进消耗
            // Needs at least 16384 bytes free, one full write buffer; otherwise the attempt fails
            // with -1008 and no buffer is allocated.
            if (StorageUtils.isStorageFull(ob.downloadFileDir, 16384L)) {
                Logger2.info("SingleHttpDownloadTask", "sdcard is full...");
                errorCode = "-1008";
            } else {
                // The URL is resolved here for the first time and again in download, because the
                // retry count can change between attempts.
                downloadUrl = getRealUrl(ob);
                if (isRunning()) {
                    // The buffer is allocated only for a worker still running, and prepare fails
                    // if it was cancelled meanwhile. download writes into this array at offsets up
                    // to 16384, so it must exist before onExecute.
                    buffer = new byte[16384];// 凑满16K才写入sdcard，节约时间
                    ret = true;
                }
            }
            return ret;
        }

        public static void closeQuietly(Closeable io) {
            if (io != null) {
                try {
                    // A failure from close is retried once through reflection on the runtime
                    // class's own declared close method. getDeclaredMethod finds only a method
                    // declared by that exact class, and every second failure is dropped silently.
                    io.close();
                } catch (Throwable e) {
                    try {
                        Method m = io.getClass().getDeclaredMethod("close");
                        m.setAccessible(true);
                        m.invoke(io);
                    } catch (Throwable e1) {
                    }
                }
            }
        }

        /**
         * 返回true表示不再重试，返回false表示需要重试
         */
        public boolean download(DownloadObject ob) {
            // Returns true to stop retrying, either on success or on a final error such as a full
            // disk, and false to let the framework retry. A missing network (-1009), an empty URL
            // (-1002), a cancelled worker, a pending URL update and a bad response all return
            // false.
            Response response = null;
            FileOutputStream out = null;
            BufferedInputStream in = null;
            InputStream downloadInput = null;
            File saveFile = null;
            int responseCode;

            String contentType = "";
            long blockCount;// 凑满16384字节才写入sdcard
            long totalSize = 0;
            String redirectUrl = "";
            try {
                speedCalculator.reset();
                if (NetworkUtils.getActiveNetworkInfo(context) == null) {
                    errorCode = "-1009";
                    return false;
                }

                // Blocks while an address update started by an earlier attempt or by this call is
                // still running, so the request below uses the refreshed URL.
                waitForUrlUpdate(ob);// 如果进行地址更新，就等待完成新地址更新回来

                // The URL is read again after the wait because onUrlUpdated may have replaced
                // downloadUrl; past half the retry budget this returns webUrl instead.
                downloadUrl = getRealUrl(ob);
                if (TextUtils.isEmpty(downloadUrl)) {
                    errorCode = "-1002";
                    return false;
                }
                if (!isRunning()) {
                    return false;
                }

                // Creates the target file up front, so saveFile.length() below is 0 for a new
                // download rather than depending on a missing file.
                saveFile = new File(ob.getFilePath());
                FileUtils.createFile(saveFile);

                if (Logger2.isDebugEnabled()) {
                    Logger2.info("SingleHttpDownloadTask",
                            ob.getFileTitle() + ",download url:" + downloadUrl);
                    Logger2.info("SingleHttpDownloadTask",
                            ob.getFileTitle() + ",save path:" + saveFile);
                    Logger2.info("SingleHttpDownloadTask", String.format(Locale.ENGLISH,
                            "save file size=%d,completeSize=%d,progross=%f", ob.fileSize,
                            ob.getDownloadedSize(), ob.progress));
                }

                // 记录的已下载大小无效或大于本地文件时，清空本地文件
                long savedFileSize = !saveFile.exists() ? 0 : saveFile.length();
                long CompleteSize = ob.getDownloadedSize();
                Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "savedFileSize:" + savedFileSize);
                Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "CompleteSize:" + CompleteSize);
                // Disk is trusted only when the recorded size is positive and no larger than the
                // file. Example: a record of 5000 with a 3000-byte file deletes and recreates the
                // file, giving a Range from byte 0; a record of 2000 with 3000 bytes keeps all
                // 3000 and resumes from there.
                if (CompleteSize <= 0 || CompleteSize > savedFileSize) {
                    if (savedFileSize > 0) {
                        Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "clear old file!!!!");
                        FileUtils.deleteFile(saveFile);
                        FileUtils.createFile(saveFile);
                        savedFileSize = !saveFile.exists() ? 0 : saveFile.length();
                    }
                }

                Request.Builder builder = new Request.Builder().url(downloadUrl);
                // The resume point is the actual file length, not the recorded progress; the minus
                // check only clamps, since length is never negative.
                builder.addHeader("Range", String.format(Locale.ENGLISH, "bytes=%d-", savedFileSize < 0 ? 0 : savedFileSize));
                builder.addHeader("Connection", "Keep-Alive");
                builder.addHeader("User-Agent", UserAgentUtils.getUserAgent());
                // The request is tagged with the object's key, which lets calls be looked up by
                // download.
                builder.tag(ob.getKey());
                // FORCE_NETWORK keeps OkHttp from answering a ranged request from its cache.
                builder.cacheControl(CacheControl.FORCE_NETWORK);

                Request request = builder.get().build();
                response = DownloadManager.getInstance().getHttpClient().newCall(request).execute();
                if (response == null) {
                    Logger2.error("SingleHttpDownloadTask", ob.getFileTitle() + "http return null response!");
                    errorCode = "-1003";
                    return false;
                }
                if (!isRunning()) {
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "is cancled!");
                    return false;
                }

                ResponseBody content = response.body();
                if (content == null) {
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "responseBody=null");
                    errorCode = "-1006";
                    return false;
                }
                downloadInput = content.byteStream();
                if (downloadInput == null) {
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",服务器响应没有内容，InputStream == null");
                    errorCode = "-1004";
                    return false;
                }
                responseCode = response.code();
                contentType = response.header("Content-Type");
                // After redirects, priorResponse is the redirect hop, so its Location header is
                // the URL that was redirected to. It is later passed to the file-type resolvers.
                if (response.priorResponse() != null) {
                    redirectUrl = response.priorResponse().header("Location");
                }
                String etag = response.header("Etag");
                if (Logger2.isDebugEnabled()) {
                    Logger2.info("SingleHttpDownloadTask", "+++++++++++debug++++++++++++++++++++++++start");

                    String CD = response.header("Content-Disposition");
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",save path=:" + saveFile.getAbsolutePath());
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "current download url=:" + downloadUrl);
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",server return status code=:" + responseCode);
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",server return Content-Type=:" + contentType);
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",server return Content-Disposition=:" + CD);
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",server return location=:" + redirectUrl);
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",server return Etag=:" + etag);
                    Logger2.info("SingleHttpDownloadTask", "++++++++++++debug+++++++++++++++++++++++end");
                }

                // A 200 counts as valid only for a fresh file; when bytes already exist, a 200
                // means the server ignored the Range and resent the whole body.
                boolean foundValidResponse = responseCode == 200;// 如果直接返回200，全新下载。
                // Examples: 206 is partial for any saved size; 200 with savedFileSize 0 is partial
                // (a full fresh download); 200 with 3000 bytes saved is neither, so the file is
                // reset further down.
                boolean partialContent = (responseCode == 206 && savedFileSize >= 0) || (foundValidResponse && savedFileSize == 0);
                long contentLength = content.contentLength();
                // 这个ＵＲＬ是要更新的。
                if (UrlUpdater.needsUpdate(ob, responseCode, contentType, contentLength)) {
                    Logger2.info("SingleHttpDownloadTask", "=====update path for:" + ob.source);
                    urlUpdating = true;
                    urlUpdateLatch = new CountDownLatch(1);
                    urlUpdateHandle = UrlUpdater.startUpdate(ob, this);
                    ob.updateTime = 0;
                    callback.notifyProgress(-1);

                    return false;
                }
                // Any status other than 200, 206 or 416 is an error with code -1006; the speed is
                // zeroed and listeners are told once.
                if (!foundValidResponse && !partialContent && responseCode != 416)
                {
                    errorCode = "-1006";
                    finished = false;
                    ob.updateTime = 0;
                    callback.notifyProgress(-1);
                    return false;
                }
                // A 416 to a range that starts at the end of a file of known size: the file is
                // complete.
                if (responseCode == 416 && ob.fileSize > 0 && finishIfComplete(ob, saveFile, response, contentType, redirectUrl)) {
                    return true;
                }

                // Only video or media content types are accepted, which rejects error pages served
                // with a success status; this runs before any byte is written.
                if (!FileTypeUtils.isVideoContentType(contentType) && !FileTypeUtils.isMediaContentType(contentType)) {
                    errorCode = "-1005";
                    finished = false;
                    ob.updateTime = 0;
                    callback.notifyProgress(-1);
                    return false;
                }
                // 416或非断点续传的响应：清空文件后重新下载
                if (responseCode == 416 || !partialContent) {
                    if (saveFile.exists()) {
                        saveFile.delete();
                        saveFile.createNewFile();
                        ob.updateProgress(0);
                        ob.updateTime = 0;
                        callback.notifyProgress(-1);
                    }
                    return false;
                } else {
                    Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "，ContentLength =" + contentLength);
                    // An unknown or empty body length counts as success only when the file already
                    // holds at least the recorded fileSize. Example: fileSize 8000 with 8000 bytes
                    // saved finishes; fileSize 0, or 6000 of 8000 saved, fails with -1005.
                    if (contentLength <= 0) {
                        if (ob.fileSize <= 0 || savedFileSize < ob.fileSize) {
                            Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "content length error:return error");
                            errorCode = "-1005";
                            finished = false;
                            return false;
                        } else {
                            Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "，file download finish1 =" + contentLength);
                            resolveFileType(ob, contentType, redirectUrl, saveFile);
                            renameWithType(ob);
                            finished = true;
                            return true;
                        }
                    }
                    // The expected total is resume offset plus remaining body. Example: 1000 bytes
                    // saved and a 206 with Content-Length 4000 gives 5000, which replaces a stale
                    // fileSize along with the Etag and file type.
                    totalSize = (long) savedFileSize + contentLength;
                    if (totalSize > 0 && totalSize != ob.fileSize) {
                        Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",total size:" + totalSize);
                        ob.fileSize = totalSize;// 文件的大小
                        ob.etag = etag;
                        resolveFileType(ob, contentType, redirectUrl, saveFile);
                        callback.notifyProgress(-1);
                    }
                }

                try {
                    in = new BufferedInputStream(downloadInput);
                    // Append mode is needed because the file already holds the first savedFileSize
                    // bytes that the Range skipped.
                    out = new FileOutputStream(saveFile, true);// true表示append
                    blockCount = 0;
                    long lastTime = 0;// 毫秒
                    boolean complete;
                    while (true) {
                        if (!isRunning()) {
                            Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + " Is Cancelled2");
                            return false;
                        }
                        // Each read fills the rest of the same 16384-byte buffer. Example: after
                        // 10000 buffered bytes a read may return at most 6384, so blockCount never
                        // exceeds 16384 and the buffer is written only when it is exactly full.
                        int count = in.read(buffer, (int) blockCount, 16384 - (int) blockCount);
                        // At end of stream the partial block is flushed and the descriptor synced
                        // before closing, so the length check in finishIfComplete sees every byte.
                        if (count == -1) {// 已经下完了，先把剩余的数据如果有就存进去吧
                            if (blockCount > 0) {
                                out.write(buffer, 0, (int) blockCount);
                            }
                            closeQuietly(in);
                            closeQuietly(downloadInput);
                            FileDescriptor fd = out.getFD();
                            if (fd != null) {
                                fd.sync();
                            }
                            closeQuietly(out);
                            complete = finishIfComplete(ob, saveFile, response, contentType, redirectUrl);
                            break;
                        }
                        // savedFileSize counts bytes received, including those still in the
                        // buffer, while the file on disk lags by up to one block until the next
                        // write.
                        savedFileSize += count;
                        blockCount += count;
                        // Progress and speed are updated only once per full 16384-byte block.
                        if (blockCount < 16384) {
                            continue;// 凑满一块才写入一次
                        }
                        out.write(buffer, 0, 16384);
                        blockCount = 0;
                        ob.updateProgress(savedFileSize);
                        ob.updateTime = speedCalculator.computeSpeed(savedFileSize);
                        long t = System.currentTimeMillis();
                        // lastTime starts at 0, so the first full block notifies listeners at
                        // once, and later notifications come at most every 2000 ms.
                        if (t - lastTime >= 2000) {
                            lastTime = t;
                            callback.notifyProgress(-1);// 每2秒通知一次进度
                            if (Logger2.isDebugEnabled())
                                Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",downloaded size:" + savedFileSize + ", "
                                        + ProgressUtils.getPercent(savedFileSize, ob.fileSize) + "%,speed=" + ob.updateTime + "B/s");
                        }
                    }
                    return complete;
                } catch (IOException e) {
                    // A read or write failure can happen just after the last byte arrived, so
                    // completeness is checked first; then a full disk (-1008) or an unusable
                    // storage location (-1007) ends retries, while usable storage returns false to
                    // retry.
                    Logger2.info("SingleHttpDownloadTask", "download error:" + errorCode + ":" + e.getMessage());
                    if (finishIfComplete(ob, saveFile, response, contentType, redirectUrl)) {
                        Logger2.info("SingleHttpDownloadTask", "ingore exception:file is finished!!");
                        return true;
                    }
                    if (StorageUtils.isStorageFull(ob.downloadFileDir, 16384L)) {
                        Logger2.info("SingleHttpDownloadTask", "sdcard is full..");
                        errorCode = "-1008";
                        ob.updateTime = 0;
                        finished = false;
                        return true;
                    }
                    if (StorageUtils.isStorageAvailable(ob.downloadFileDir)) {
                        return false;
                    }
                    Logger2.info("SingleHttpDownloadTask", "io exception!");
                    errorCode = "-1007";
                    finished = false;
                    ob.updateTime = 0;
                    return true;
                } finally {
                    // Closing again after the normal end-of-stream close is harmless, because
                    // closeQuietly ignores nulls and swallows close errors.
                    closeQuietly(in);
                    closeQuietly(downloadInput);
                    closeQuietly(out);
                }
            } catch (Exception e) {
                // Other failures, such as network errors from execute, always allow a retry; -1009
                // is set only when no active network remains.
                Logger2.error("SingleHttpDownloadTask", "e=" + e);
                if (NetworkUtils.getActiveNetworkInfo(DownloadManager.getInstance().getContext()) == null) {
                    errorCode = "-1009";
                }
                return false;
            } finally {
                // The response body is closed on every exit path, including early returns, and
                // RuntimeException from close is swallowed so it cannot replace the method's
                // return value.
                try {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (RuntimeException e) {
                    // 防止内部会把异常抛出来
                }
            }
        }

        /**
         * 检查是否已结束下载
         */
        private boolean finishIfComplete(DownloadObject ob, File saveFile, Response response, String contentType, String redirectUrl) {
            // Returns true and marks the download finished when the file is at least fileSize
            // bytes long. If fileSize is 0 or negative, any length passes, so the 416 caller
            // checks for a positive size first.
            boolean ret = false;
            if (saveFile.length() >= ob.fileSize) {
                try {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                } catch (RuntimeException e) {
                }
                // On completion, progress is pinned to fileSize and speed to 0, the type is
                // resolved before renaming so the suffix is known, and listeners get one last
                // progress update.
                Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "，file download finish1 ");
                ob.updateProgress(ob.fileSize);
                ob.updateTime = 0;
                resolveFileType(ob, contentType, redirectUrl, saveFile);
                renameWithType(ob);
                callback.notifyProgress(-1);
                ret = true;
                finished = true;
            }
            return ret;
        }

        public void finishDownload(DownloadObject ob) {
            // Runs after an attempt ends; releasing the buffer means this worker cannot download
            // again without another prepareDownload.
            buffer = null;
            if (finished) {
                Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",download finish!");
                callback.notifyFinished();
            } else {
                Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + ",download error，errorCode:" + errorCode);
                callback.notifyError(errorCode, true);
            }
        }

        /**
         * Reports the current error code with false as the second argument, whereas
         * finishDownload's failure path passes true.
         */
        public void reportError(DownloadObject ob) {
            callback.notifyError(errorCode, false);
        }

        /**
         * Cancels any URL update still running, so its callback does not arrive for a cancelled
         * download.
         */
        public void cancelDownload(DownloadObject ob) {
            Logger2.info("SingleHttpDownloadTask", ob.getFileTitle() + "，download cancel..");
            buffer = null;// 释放缓冲区
            if (urlUpdateHandle != null)
                urlUpdateHandle.cancel();
        }

        @Override
        public void onUrlUpdated(DownloadObject ob) {
            Logger2.info("SingleHttpDownloadTask", "onUpdateSucc:" + ob.downloadUrl);
            urlUpdating = false;
            // The new address is applied only when this worker is still running and the update
            // returned an object. The local file is then cleared because its bytes came from the
            // old address; a failure to recreate it is ignored.
            if (isRunning() && ob != null) {
                downloadObject.downloadUrl = ob.downloadUrl;
                try {
                    resetFile(downloadObject);
                } catch (IOException e) {
                }
            }
            // Counting down wakes waitForUrlUpdate. Since urlUpdating is now false, its loop ends
            // and download goes on with the new URL.
            if (urlUpdateLatch != null) {
                urlUpdateLatch.countDown();
                urlUpdateLatch = null;
            }
        }

        @Override
        public void onUrlUpdateFailed(DownloadObject ob) {
            Logger2.info("SingleHttpDownloadTask", "onUpdateError");
            urlUpdating = false;// 解除线程堵死，自然按照源地址
            if (urlUpdateLatch != null) {
                urlUpdateLatch.countDown();
                urlUpdateLatch = null;
            }
        }

        @Override
        public void onStartUrlUpdate(DownloadObject ob) {
            Logger2.info("SingleHttpDownloadTask", "onStartUpdateUrl");
        }

        private void waitForUrlUpdate(DownloadObject ob) {
            // An update starts before the request when no usable URL exists, or when UrlUpdater
            // already asks for one without a response, signalled by code -1, a null content type
            // and length 0.
            if (TextUtils.isEmpty(getRealUrl(ob)) || UrlUpdater.needsUpdate(ob, -1, null, 0)) {
                Logger2.info("SingleHttpDownloadTask", "need update path for " + ob.downloadUrl);
                urlUpdating = true;
                urlUpdateLatch = new CountDownLatch(1);// 更新地址地址是否在进行中
                urlUpdateHandle = UrlUpdater.startUpdate(ob, this);
            }
            // The loop exits when an update callback clears urlUpdating or cancel stops the
            // worker. After an interruption it re-checks both and waits again on the same latch;
            // once the latch is null it spins without blocking.
            while (isRunning() && urlUpdating) {
                try {
                    Logger2.info("SingleHttpDownloadTask", "wait for url update...");
                    if (urlUpdateLatch != null) {
                        urlUpdateLatch.await();
                    }
                    Logger2.info("SingleHttpDownloadTask", "comp url update...");
                } catch (InterruptedException e) {
                    Logger2.error("SingleHttpDownloadTask", "e " + e);
                } finally{
                    Logger2.info("SingleHttpDownloadTask", "end for url update.");
                }
            }
        }

        /**
         * Resets both the file on disk and the recorded progress, so the next Range starts from
         * byte 0 against the new address.
         */
        private void resetFile(DownloadObject downobject) throws IOException {
            Logger2.info("SingleHttpDownloadTask", "sniffer get new path:" + downobject.downloadUrl);
            File file = new File(downobject.getFilePath());
            FileUtils.deleteFile(file);
            FileUtils.createFile(file);
            downobject.updateProgress(0);
            downobject.updateTime = 0;
            callback.notifyProgress(-1);
        }

        /**
         * 把临时文件重命名为带类型后缀的文件名
         */
        private void renameWithType(DownloadObject ob) {
            // Types m3u8, video and UNKNOWN keep the plain file path; every other type is appended
            // to the path as is.
            if (TextUtils.equals("m3u8", ob.type) || TextUtils.equals("video", ob.type)
                    || TextUtils.equals(FileTypeUtils.VideoType.UNKNOWN.value, ob.type)) {
                return;
            }

            File tempFile = new File(ob.getFilePath());
            File newFile = new File(ob.getFilePath() + ob.type);

            // The display or file name changes only when the rename succeeds. showName takes the
            // suffix when it is set; otherwise fileName does.
            if (tempFile.renameTo(newFile)) {
                Logger2.info("SingleHttpDownloadTask", "download succ rename filename to:" + newFile);
                if (!TextUtils.isEmpty(ob.showName)) {
                    ob.showName = ob.showName + ob.type;
                } else {
                    ob.fileName = ob.fileName + ob.type;
                }
            }
        }

        private void resolveFileType(DownloadObject downobject, String contentType, String redirectUrl, File fileHeaderPath) {

            // An already known type is never overwritten; only an empty or UNKNOWN type is
            // resolved again.
            if (TextUtils.isEmpty(downobject.type) || TextUtils.equals(FileTypeUtils.VideoType.UNKNOWN.value, downobject.type)) {
                // set type by content type
                downobject.type = FileTypeUtils.getTypeFromContentType(contentType).getExtension();
                Logger2.info("SingleHttpDownloadTask", "get file type(by content type)=" + downobject.type);

                // When the content type gives no answer, the downloaded file's header bytes are
                // sniffed as a fallback, which is why callers pass the save file.
                if (TextUtils.equals(downobject.type, FileTypeUtils.VideoType.UNKNOWN.value)) {
                    downobject.type = FileTypeUtils.getTypeFromFileHeader(fileHeaderPath.getAbsolutePath()).value;
                    Logger2.info("SingleHttpDownloadTask", "get file type(by file header)=" + downobject.type);
                }
            }

        }

        protected String getRealUrl(DownloadObject ob) {// 重试次数过半后改用备用地址
            Logger2.error("SingleHttpDownloadTask", "getRealUrl getRetryCount : " + getRetryCount());
            // Switches address once the retry count reaches half the limit. Example: with
            // maxRetryCount 6, retries 0 to 2 use downloadUrl and retries 3 onward use webUrl;
            // integer division makes a limit of 5 switch at 2.
            return getRetryCount() < maxRetryCount / 2 ? ob.downloadUrl : ob.webUrl;
        }

        public DownloadObject getDownloadObject() {
            return downloadObject;
        }
    }
}
