package com.mingle.global.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * File names, types and photo resizing for media that is sent.
 */
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * A unique name without extension.
     */
    public static String generateFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The lower-case extension, such as "jpg" or "mp4"; empty when the name has none.
     */
    public static String getFileType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Writes a JPEG copy whose longer side is at most maxSize into the cache directory and returns
     * its path; null when the photo cannot be read or written.
     */
    public static String resizeImage(Context context, String path, int maxSize) {
        return resizeImage(context, path, maxSize, maxSize);
    }

    /**
     * Writes a JPEG copy that fits within maxWidth x maxHeight into the cache directory and
     * returns its path; null when the photo cannot be read or written.
     */
    public static String resizeImage(Context context, String path, int maxWidth, int maxHeight) {
        if (context == null || !fileExists(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decoding at a power-of-two sample size keeps memory low; the exact size comes after.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File output = new File(context.getCacheDir(), generateFileName() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return output.getAbsolutePath();
        } catch (IOException e) {
            Log.errorThrowable(e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
