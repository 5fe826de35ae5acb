/*
 * Records a verification attempt's photo URL, status and response note. The is* checks test status
 * against the constants in Status.
 */
package com.mingle.twine.models

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity
class VerificationResult : Serializable {

  /**
   * createAvailable uses AVAILABLE, and each is* method compares against one of these strings.
   */
  object Status {
    const val APPROVED = "approved"
    const val REJECTED = "rejected"
    const val AVAILABLE = "available"
    const val PENDING = "pending"
    const val LOADING = "loading"
  }

  /**
   * Only Gson reflection or this class can set this and responseNote, because their setters are
   * private.
   */
  @SerializedName("url")
  var takenPhotoUrl: String? = null
    private set

  @JvmField
  @SerializedName("status")
  var status: String? = null

  @SerializedName("response_note")
  var responseNote: String? = null
    private set

  /**
   * Each check compares the constant first, so a null status yields false from all of them.
   */
  fun isApproved(): Boolean {
    return Status.APPROVED == status
  }

  fun isRejected(): Boolean {
    return Status.REJECTED == status
  }

  fun isAvailable(): Boolean {
    return Status.AVAILABLE == status
  }

  fun isPending(): Boolean {
    return Status.PENDING == status
  }

  fun isLoading(): Boolean {
    return Status.LOADING == status
  }

  companion object {
    /**
     * Sets only the status, leaving takenPhotoUrl and responseNote null.
     */
    fun createAvailable(): VerificationResult {
      val result = VerificationResult()
      result.status = Status.AVAILABLE
      return result
    }
  }

}
