package com.mingle.global.utils;

import android.content.Context;

import java.io.File;

/**
 * Picks the directory that recorded media is written to.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * The app's external files directory, or its internal files directory when no external
     * storage is mounted.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
