/*
 * Keeps a static list of the app's external files directories, one per available volume, and the
 * path chosen among them. The list is built once, when the class loads, from the application
 * context, so volumes mounted later do not appear. The chosen path is read lazily from the
 * settings and then cached in memory.
 */
package com.briledex.v1.utils;

import android.content.Context;

import com.briledex.v1.global.SettingsManager;
import com.mirovex.v1.app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的存储位置：第一个为手机存储，其后为 SD 卡。选中的位置保存在设置中
 */
public class StorageUtils {

    private static final String KEY_CURRENT_PATH = "kg_download_storage_path";

    public static List<StorageItem> storageItems = findStorageItems(AppContext.getContext());

    private static List<StorageItem> findStorageItems(Context context) {
        List<StorageItem> items = new ArrayList<StorageItem>();
        if (context != null) {
            File[] dirs = context.getExternalFilesDirs(null);
            if (dirs != null) {
                // getExternalFilesDirs gives a null entry for a volume that is not available, and
                // that entry is skipped.
                for (File dir : dirs) {
                    if (dir != null) {
                        items.add(new StorageItem(dir.getAbsolutePath()));
                    }
                }
            }
        }
        return items;
    }

    public static int indexOf(String path) {
        for (int i = 0; i < storageItems.size(); i++) {
            if (storageItems.get(i).path.equals(path)) {
                return i;
            }
        }
        // An unknown path, null included, maps to the first location rather than -1; -1 comes only
        // when no location exists.
        return storageItems.isEmpty() ? -1 : 0;
    }

    private static String currentPath;

    /**
     * The chosen location, the first one until one is chosen.
     */
    public static String getCurrentPath() {
        if (currentPath == null) {
            String defaultPath = storageItems.isEmpty() ? null : storageItems.get(0).path;
            currentPath = SettingsManager.getInstance().getString(KEY_CURRENT_PATH, defaultPath);
        }
        return currentPath;
    }

    /**
     * @param save whether the choice is kept in the settings for the next start
     */
    public static void setCurrentPath(String path, boolean save) {
        currentPath = path;
        // With save false the choice lives only in currentPath, and the stored choice comes back
        // on the next start.
        if (save) {
            SettingsManager.getInstance().putString(KEY_CURRENT_PATH, path);
        }
    }
}
