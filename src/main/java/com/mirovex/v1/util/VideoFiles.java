/*
 * Builds paths for .mp4 files in the shared DCIM directory, with a name prefix chosen by the mk
 * flag.
 */
package com.mirovex.v1.util;

import android.os.Environment;
import android.text.TextUtils;

import com.briledex.v1.util.FileUtils;

import java.io.File;

public class VideoFiles extends FileUtils {

    public static String getVideoPath(String name, boolean mk) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

        // Creates the directory when it is missing, before the path is returned.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // For example, name "42" with mk false gives the DCIM path followed by /kg42.mp4.
        return path + File.separator + (mk ? "mk" : "kg") + name + ".mp4";
    }

    public static String getFilePrefix(boolean mk) {
        return mk ? "mk" : "kg";
    }
}
