/*
 * Reads video metadata and frames through MediaMetadataRetriever, creating a new retriever on each
 * call. Duration comes back in milliseconds, and frame requests convert their millisecond time to
 * the microseconds getFrameAtTime expects.
 */
package com.mingle.twine.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.mingle.global.utils.Log
import java.io.File
import java.io.IOException

object MediaUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun getVideoDuration(videoPath: String): Long {
        val file = File(videoPath)
        // A missing file gives 0 rather than an exception.
        if (!file.exists()) return 0

        val metaRetriever = MediaMetadataRetriever()

        return metaRetriever.run {
            setDataSource(videoPath)
            val duration = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            release()
            // An absent or non-numeric duration string also gives 0.
            duration?.toLongOrNull() ?: 0
        }
    }

    @JvmStatic
    fun getVideoFrame(videoPath: String?, frameTime: Long): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            // frameTime is in milliseconds, so 2,500 ms becomes 2,500,000 µs; OPTION_CLOSEST asks
            // for the nearest frame rather than only a sync frame.
            retriever.getFrameAtTime(
                frameTime * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST
            )
        } catch (ex: java.lang.Exception) {
            Log.error("MediaUtils", "error getting video frame", ex)
            null
        } finally {
            // Release runs on both success and failure, and its own errors are only logged.
            try {
                retriever.release()
            } catch (ex1: java.lang.Exception) {
                Log.error("MediaUtils", "error getting video frame", ex1)
            }
        }
    }
}
