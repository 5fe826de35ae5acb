/*
 * Builds an in-memory albums cursor from the device's media store on a background thread and hands
 * it to AlbumCallbacks on the main thread. onCreate must run first to supply the ContentResolver
 * and callbacks. loadAlbums then starts a query and cancels any earlier one, while onDestroy
 * cancels the pending query and signals a reset. mediaSelection is shared with the grid's data
 * source, so both filter media the same way.
 */
package com.mingle.twine.gallery.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mingle.twine.gallery.entity.Album;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the device's media buckets from the media store into a cursor: a first row for all media,
 * then one row per bucket, each with its newest item as cover.
 */
public class AlbumCollection {
    public static final String COLUMN_BUCKET_ID = "bucket_id";
    public static final String COLUMN_BUCKET_DISPLAY_NAME = "bucket_display_name";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_COUNT = "count";

    private static final String[] COLUMNS = {COLUMN_BUCKET_ID, COLUMN_BUCKET_DISPLAY_NAME, COLUMN_URI, COLUMN_COUNT};

    private ContentResolver contentResolver;
    private AlbumCallbacks callbacks;
    private Disposable disposable;

    /**
     * Without this call, loadAlbums returns at once and nothing is delivered.
     */
    public void onCreate(Activity activity, AlbumCallbacks callbacks) {
        this.contentResolver = activity.getContentResolver();
        this.callbacks = callbacks;
    }

    public void onDestroy() {
        // Disposing first means a load that is still running cannot reach the callbacks after
        // onAlbumReset.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (callbacks != null) {
            callbacks.onAlbumReset();
        }
        callbacks = null;
    }

    public void loadAlbums(boolean enablePhoto, boolean enableVideo, int videoDurationLimit, String videoMimeType) {
        if (contentResolver == null) {
            return;
        }
        // Only the newest request's result is delivered; an older one still in flight is dropped.
        if (disposable != null) {
            disposable.dispose();
        }
        final ContentResolver resolver = contentResolver;
        // The query runs on an IO thread and the cursor arrives on the main thread. A failure is
        // only printed, so the callbacks hear nothing. The receiver gets the cursor, and nothing
        // here closes it.
        disposable = Single.fromCallable(() -> queryAlbums(resolver, enablePhoto, enableVideo, videoDurationLimit, videoMimeType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cursor -> {
                    if (callbacks != null) {
                        callbacks.onAlbumsLoaded(cursor);
                    }
                }, Throwable::printStackTrace);
    }

    private static Cursor queryAlbums(ContentResolver resolver, boolean enablePhoto, boolean enableVideo,
                                      int videoDurationLimit, String videoMimeType) {
        List<String> args = new ArrayList<>();
        StringBuilder selection = mediaSelection(enablePhoto, enableVideo, videoDurationLimit, videoMimeType, args);

        // The media cursor is closed when the try block ends, so its data is copied into this
        // in-memory cursor first.
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        // Keeps buckets in the order each first appears. Because rows are sorted newest first,
        // this orders buckets by their newest item and makes the first row seen in each bucket its
        // cover.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        long total = 0;
        String allCover = null;
        Uri filesUri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = resolver.query(filesUri,
                new String[]{MediaStore.Files.FileColumns._ID, COLUMN_BUCKET_ID, COLUMN_BUCKET_DISPLAY_NAME},
                selection.toString(), args.toArray(new String[0]),
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String cover = Uri.withAppendedPath(filesUri, String.valueOf(cursor.getLong(0))).toString();
                    String bucketId = cursor.getString(1);
                    Object[] row = buckets.get(bucketId);
                    if (row == null) {
                        row = new Object[]{bucketId, cursor.getString(2), cover, 0L};
                        buckets.put(bucketId, row);
                    }
                    // Example: rows from buckets A, B, A give A a count of 2 with the first A row
                    // as cover, B a count of 1, and a total of 3.
                    row[3] = (Long) row[3] + 1;
                    if (allCover == null) {
                        allCover = cover;
                    }
                    total++;
                }
            }
        }
        // Added even when nothing matched, in which case it has count 0 and a null cover.
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, "", allCover, total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }

    /**
     * Selects the media the picker offers, putting its arguments into args. The grid's data source
     * pages the same selection, so the albums' counts and covers match the grid.
     */
    public static StringBuilder mediaSelection(boolean enablePhoto, boolean enableVideo, int videoDurationLimit,
                                               String videoMimeType, List<String> args) {
        // Placeholders and args are added in the same order, so callers appending conditions must
        // append their args after these. With both flags set, the clause reads SIZE>0 AND
        // (MEDIA_TYPE=? OR (MEDIA_TYPE=? AND MIME_TYPE=? AND duration<=?)); empty files are always
        // left out.
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.SIZE + ">0 AND (");
        if (enablePhoto) {
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if (enableVideo) {
            if (enablePhoto) {
                selection.append(" OR ");
            }
            // Only videos of exactly videoMimeType and no longer than the limit pass.
            selection.append("(").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=? AND ")
                    .append(MediaStore.MediaColumns.MIME_TYPE).append("=? AND duration<=?)");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
            args.add(videoMimeType);
            args.add(String.valueOf(videoDurationLimit));
        }
        if (!enablePhoto && !enableVideo) {
            // With neither kind enabled, the group becomes (0), which matches no rows.
            selection.append("0");
        }
        selection.append(")");
        return selection;
    }

    public interface AlbumCallbacks {
        void onAlbumsLoaded(Cursor cursor);

        void onAlbumReset();
    }
}
