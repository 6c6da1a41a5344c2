/*
 * Downloads one URL to a local file over HttpURLConnection and reports start, progress, error and
 * finish to an optional listener, keyed by the target path. download applies a 20000 ms connect
 * and read timeout and drops the boolean result that downloadWithTimeout returns.
 */
package com.briledex.v1.net;

import com.briledex.v1.log.Logger2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public static void download(String fileUrl, String path, DownloadListener listener) {
        downloadWithTimeout(fileUrl, path, listener, 20000);
    }

    public static boolean downloadWithTimeout(String fileUrl, String path, DownloadListener listener, int timeout) {
        if (Logger2.isDebug()) {
            Logger2.debug("HttpTools", "downloadFileUrl " + fileUrl);
            Logger2.debug("HttpTools", "path " + path);
        }
        DataInputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            File targetFile = new File(path);
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);

            int errorCode = connection.getResponseCode();
            // Any status other than 200 is reported as an error before the target file is opened,
            // so no file is created or truncated.
            if (errorCode != 200) {
                if (listener != null) {
                    listener.onError(path, "download file response errorCode : " + errorCode);
                }
                return false;
            }
            if (listener != null) {
                listener.onStart(path);
            }
            input = new DataInputStream(connection.getInputStream());
            // Content length is -1 when the server sends none; the totalLength > 0 check then
            // suppresses all progress callbacks.
            int totalLength = connection.getContentLength();
            int currentLength = 0;
            output = new FileOutputStream(targetFile);
            byte[] bt = new byte[32 * 1024];
            int count = 0;
            while ((count = input.read(bt)) > 0) {
                output.write(bt, 0, count);
                currentLength += count;
                if (listener != null && totalLength > 0) {
                    // Percent of bytes written: 16384 of 65536 bytes gives (int) 25.0 = 25; the
                    // float multiply keeps currentLength * 100 from overflowing int.
                    listener.onProgress(path, (int) (currentLength * 100.0f / totalLength));
                }
            }
            output.flush();

            if (listener != null) {
                listener.onFinish(path);
            }
            return true;
        } catch (Exception e1) {
            e1.printStackTrace();
            if (listener != null) {
                listener.onError(path, e1.getMessage());
            }
            return false;
        } finally {
            // Each close is attempted separately and its failure ignored, so one failing close
            // cannot skip the others.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e1) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e1) {
                }
            }

        }
    }

    public interface DownloadListener {
        void onStart(String key);

        void onProgress(String key, int progress);

        void onError(String key, String errorMessage);

        void onFinish(String key);
    }

}
