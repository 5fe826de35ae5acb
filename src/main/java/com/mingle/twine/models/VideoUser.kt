/*
 * Adds a profile photo URL to FeedUser, and its equality, hashing and text form depend only on
 * that URL.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

class VideoUser : FeedUser() {

  @SerializedName("profile_photo_url")
  private var profilePhotoUrl: String? = null

  /**
   * Ignores all FeedUser state, so two VideoUsers with the same or both null URLs are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VideoUser) return false

    val user = other

    if (profilePhotoUrl != user.profilePhotoUrl) return false

    return true
  }

  /**
   * Matches equals: null hashes to 0, as both-null URLs compare equal.
   */
  override fun hashCode(): Int {
    return profilePhotoUrl?.hashCode() ?: 0
  }

  override fun toString(): String {
    return "VideoUser(profilePhotoUrl=$profilePhotoUrl)"
  }
}
