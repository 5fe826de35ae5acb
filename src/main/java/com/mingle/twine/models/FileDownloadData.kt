/*
 * Serializable holder for a download's URL, local path, notify flag and id, all private.
 */
package com.mingle.twine.models

import java.io.Serializable

class FileDownloadData : Serializable {
    private lateinit var url: String
    private lateinit var localPath: String
    private var isNotifyDownloading: Boolean = false
    private var downloadId: Int = 0
}
