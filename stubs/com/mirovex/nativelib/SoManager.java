package com.mirovex.nativelib;

import android.os.Build;

/**
 * Stand-in for the manager of the native decoder library (the library is not served): it answers
 * whether the CPU runs arm64 code; there is no library to update, so checkUpdate does nothing.
 */
public class SoManager {

    private static final SoManager instance = new SoManager();

    public static SoManager getInstance() {
        return instance;
    }

    public boolean isArm64Supported() {
        for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
            if ("arm64-v8a".equals(abi)) {
                return true;
            }
        }
        return false;
    }

    public void checkUpdate(int version, String url) {
    }
}
