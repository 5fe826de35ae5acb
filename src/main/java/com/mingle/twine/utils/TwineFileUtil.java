package com.mingle.twine.utils;

import android.content.Context;

import com.mingle.global.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * App files: the saved device info, and clearing the cache directory.
 */
public final class TwineFileUtil {
    private static final String DEVICE_INFO_FILE = "device_info.json";

    private TwineFileUtil() {
    }

    /**
     * Saves the device id and auth token as JSON ("device_id", "auth_token"), the fallback that
     * request bodies read when the preferences hold none.
     */
    public static void saveDeviceInfo(Context context, String deviceId, String authToken) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), DEVICE_INFO_FILE))) {
            JSONObject json = new JSONObject();
            json.put("device_id", deviceId);
            json.put("auth_token", authToken);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.errorThrowable(e);
        }
    }

    /**
     * The JSON text saved by saveDeviceInfo; empty when nothing was saved.
     */
    public static String getDeviceId(Context context) {
        File file = new File(context.getFilesDir(), DEVICE_INFO_FILE);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.errorThrowable(e);
            return "";
        }
    }

    /**
     * Deletes everything in the cache directory, such as resized photos.
     */
    public static void clearCacheFiles(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
