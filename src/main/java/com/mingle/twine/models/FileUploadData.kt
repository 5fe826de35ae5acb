/*
 * Room entity for one file upload, keyed by filename, holding its local path, a list of S3
 * pre-signed posts and a fromScreen label. type holds one of the companion values below.
 */
package com.mingle.twine.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.mingle.global.model.response.S3PreSignedPost
import java.io.Serializable

@Entity
class FileUploadData : Serializable {
    @PrimaryKey
    @JvmField
    var filename: String = ""
    @JvmField
    var id: Int = 0
    @JvmField
    var type: Int = 0
    @JvmField
    var localPath: String? = null
    @TypeConverters
    @JvmField
    var s3PreSignedPosts: ArrayList<S3PreSignedPost>? = null
    @JvmField
    var fromScreen: String? = null

    companion object {
        const val PHOTO_TYPE = 0
        const val VIDEO_TYPE = 1
        const val VERIFY_PHOTO_TYPE = 3
    }
}
