/*
 * Turns a Uri into a readable file path in up to three tries. First it takes a file Uri's own
 * path, then the DATA column that the content provider reports, then a byte copy of the content
 * into the cache directory under a fresh name. Only getPath calls queryDataColumn and copyToCache,
 * and always in that order. A Uri with any other scheme gets null.
 */
package com.mingle.global.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a picked or captured media Uri to a file path.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * A file Uri gives its own path; a content Uri gives the media store's file path, or else a
     * copy of its content in the cache directory. Null when nothing can be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = queryDataColumn(context, uri);
        // The reported path is used only if the file exists and can be read here; an empty,
        // missing or unreadable one falls through to copying the content.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // The try block closes the cursor; a null cursor from the provider skips straight to
        // returning null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Log.debugThrowable(e);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The extension comes from the provider's MIME type, so image/jpeg gives a name ending in
        // .jpg; with no known extension the copy's name has none.
        String extension = android.webkit.MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File output = new File(context.getCacheDir(),
                FileUtil.generateFileName() + (extension != null ? "." + extension : ""));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(output)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Bytes are copied in 8 KB chunks until read returns -1, and only the count actually
            // read is written each time.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return output.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.errorThrowable(e);
            return null;
        }
    }
}
