package com.mingle.twine

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

/**
 * The device's media store for the tests: the files a test adds, answered to the app's queries
 * (its selections and sort orders run on a table of the media store's columns); a URI that ends
 * in an id answers that file.
 */
class MediaStoreFake : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
        uri.lastPathSegment?.toLongOrNull()?.let { db.query("files", projection, "_id=?", arrayOf("$it"), null, null, null) }
            ?: db.query("files", projection, selection, args, null, null, sortOrder)

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private lateinit var db: SQLiteDatabase

        /** Puts an empty media store in place of the device's. */
        fun install() {
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, date_modified INTEGER)")
            Robolectric.setupContentProvider(MediaStoreFake::class.java, MediaStore.AUTHORITY)
        }

        /** Adds the file to the album (the Camera's by default), newest of all; a video has [durationMs]. */
        fun add(file: File, mimeType: String, durationMs: Long = 0, album: String = "Camera") {
            db.insert("files", null, ContentValues().apply {
                put("_data", file.absolutePath)
                put("mime_type", mimeType)
                put("_size", file.length())
                put("duration", durationMs)
                put("media_type", if (mimeType.startsWith("video/")) MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                put("bucket_id", album.lowercase())
                put("bucket_display_name", album)
                put("date_modified", System.nanoTime())
            })
        }
    }
}
