/*
 * Adds video metadata to UserMedia for Gson parsing and Room storage, with null-safe helpers for
 * reading its URLs.
 */
package com.mingle.twine.models

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

@Entity
class UserVideo : UserMedia() {
  @JvmField
  @SerializedName("name")
  var name: String? = null

  @JvmField
  @SerializedName("video_status")
  var videoStatus: String? = null

  @JvmField
  @SerializedName("large_thumbnail_url")
  var largeThumbnailUrl: String? = null

  /**
   * The private setter leaves Gson, which sets fields by reflection, and this class as the only
   * writers.
   */
  @SerializedName("full_url")
  var fullUrl: String? = null
    private set

  @SerializedName("download_id")
  private var downloadId = 0

  companion object {
    /**
     * Returns an empty string when either the video or its thumbnail URL is null.
     */
    @JvmStatic
    fun getLargeThumbnailUrlOrEmpty(userVideo: UserVideo?): String {
      userVideo?.largeThumbnailUrl?.let {
        return it
      }
      return ""
    }

    fun getFullUrlOrEmpty(userVideo: UserVideo?): String {
      return userVideo?.fullUrl ?: ""
    }
  }
}
