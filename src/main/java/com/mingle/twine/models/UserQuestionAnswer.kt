/*
 * Holds one question, its display text and the answer, mapped from JSON by Gson and passed between
 * components as a Parcelable.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The null defaults allow construction with no arguments, and every field may still be null after
 * parsing.
 */
data class UserQuestionAnswer(
  @SerializedName("question")
  var question: String? = null,

  @SerializedName("question_display_value")
  var questionDisplayValue: String? = null,

  @SerializedName("answer")
  var answer: String? = null
) : Parcelable {
  /**
   * Reads question, questionDisplayValue and answer in the exact order writeToParcel writes them.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString(),
    parcel.readString()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(question)
    parcel.writeString(questionDisplayValue)
    parcel.writeString(answer)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UserQuestionAnswer> {
    override fun createFromParcel(parcel: Parcel): UserQuestionAnswer {
      return UserQuestionAnswer(parcel)
    }

    override fun newArray(size: Int): Array<UserQuestionAnswer?> {
      return arrayOfNulls(size)
    }
  }


}
