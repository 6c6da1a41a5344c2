/*
 * Copies, reads and writes whole files, turning I/O errors into a false result or an empty text.
 */
package com.download.v1.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file copy, read and write.
 */
public class FileIoUtils {

    public static boolean copyFile(String from, String to) {
        // The source is opened first, so a missing source fails before the destination is created
        // or truncated; a write error can leave a partial copy.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's text; empty when it cannot be read. */
    public static StringBuilder readFile(String path, String charset) {
        StringBuilder text = new StringBuilder();
        if (!new File(path).isFile()) {
            return text;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // Decoding once, after the whole file is read, keeps multi-byte characters that
            // straddle two buffers intact.
            text.append(bytes.toString(charset));
        } catch (IOException e) {
            // A failed read or an unknown charset leaves the text empty, since nothing has been
            // appended yet.
            e.printStackTrace();
        }
        return text;
    }

    public static boolean writeFile(String path, String text) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Any earlier content of the file is replaced.
            out.write(text.getBytes("utf-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
