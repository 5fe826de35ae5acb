/*
 * Pages the media of one bucket, or of every bucket for ALBUM_ID_ALL, for a paged list. Each load
 * runs a fresh media-store query using the same selection as AlbumCollection, reads the requested
 * window into Items, and closes the cursor before returning.
 */
package com.mingle.twine.gallery.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import com.mingle.twine.gallery.entity.Album;
import com.mingle.twine.gallery.entity.Item;
import com.mingle.twine.gallery.model.AlbumCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the media of one album (or of all albums) out of the media store, newest first.
 */
public class PhotoItemDataSourceFactory extends DataSource.Factory<Integer, Item> {
    /**
     * Item.valueOf reads each of these columns by name and throws if one is missing.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            "duration"};

    private final ContentResolver contentResolver;
    private final String albumId;
    private final boolean enablePhoto;
    private final boolean enableVideo;
    private final int videoDurationLimit;
    private final String videoMimeType;

    public PhotoItemDataSourceFactory(ContentResolver contentResolver, String albumId, boolean enablePhoto,
                                      boolean enableVideo, int videoDurationLimit, String videoMimeType) {
        this.contentResolver = contentResolver;
        this.albumId = albumId;
        this.enablePhoto = enablePhoto;
        this.enableVideo = enableVideo;
        this.videoDurationLimit = videoDurationLimit;
        this.videoMimeType = videoMimeType;
    }

    @NonNull
    @Override
    public DataSource<Integer, Item> create() {
        return new PositionalDataSource<Item>() {
            @Override
            public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<Item> callback) {
                try (Cursor cursor = query()) {
                    // A null cursor counts as zero rows, so the first page is empty with a total
                    // of 0.
                    int total = cursor != null ? cursor.getCount() : 0;
                    // The paging helpers fit the requested start and size to total, so the window
                    // stays inside the rows.
                    int position = computeInitialLoadPosition(params, total);
                    int size = computeInitialLoadSize(params, position, total);
                    // Passing total lets the list reserve positions for rows that are not yet
                    // loaded.
                    callback.onResult(read(cursor, position, size), position, total);
                }
            }

            @Override
            public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<Item> callback) {
                try (Cursor cursor = query()) {
                    callback.onResult(read(cursor, params.startPosition, params.loadSize));
                }
            }
        };
    }

    private Cursor query() {
        List<String> args = new ArrayList<>();
        StringBuilder selection = AlbumCollection.mediaSelection(enablePhoto, enableVideo, videoDurationLimit, videoMimeType, args);
        // The bucket condition goes after mediaSelection's conditions, matching its arg being
        // added last.
        if (!Album.ALBUM_ID_ALL.equals(albumId)) {
            selection.append(" AND bucket_id=?");
            args.add(albumId);
        }
        return contentResolver.query(MediaStore.Files.getContentUri("external"), PROJECTION,
                selection.toString(), args.toArray(new String[0]),
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }

    private static List<Item> read(Cursor cursor, int start, int size) {
        List<Item> items = new ArrayList<>();
        // moveToPosition fails when start is past the last row, giving an empty list. Example:
        // with 55 rows, start 40 and size 30 read rows 40 to 54, which is 15 items; the do-while
        // reads the current row before moving on.
        if (cursor != null && cursor.moveToPosition(start)) {
            do {
                items.add(Item.valueOf(cursor));
            } while (items.size() < size && cursor.moveToNext());
        }
        return items;
    }
}
