/*
 * Holds one row of the albums cursor that AlbumCollection builds: bucket id, cover URI, name and
 * item count, with the all-media row marked by ALBUM_ID_ALL.
 */
package com.mingle.twine.gallery.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mingle.DutchCupid.R;
import com.mingle.twine.gallery.model.AlbumCollection;

/**
 * One bucket of the media store (or all media together), read from a row of the albums cursor.
 */
public class Album {
    /**
     * The string "-1". AlbumCollection writes it as the first row's id, and
     * PhotoItemDataSourceFactory drops its bucket filter for it.
     */
    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    private final String id;
    private final Uri cover;
    private final String displayName;
    private final long count;

    public Album(String id, Uri cover, String displayName, long count) {
        this.id = id;
        this.cover = cover;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Reads the row the cursor stands on.
     */
    public static Album valueOf(Cursor cursor) {
        // The all-media row has a null cover when no media matched, so the URI stays null in that
        // case.
        String cover = cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_URI));
        return new Album(
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_BUCKET_ID)),
                cover != null ? Uri.parse(cover) : null,
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_BUCKET_DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COUNT)));
    }

    public String getId() {
        return id;
    }

    public Uri getCover() {
        return cover;
    }

    public long getCount() {
        return count;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    public String getDisplayName(Context context) {
        // The all-media row is stored with an empty name, so its label comes from resources
        // instead.
        if (isAll()) {
            return context.getString(R.string.album_name_all);
        }
        return displayName;
    }
}
