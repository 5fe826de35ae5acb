/*
 * Carries a Gson-mapped value with its display text, sorts instances by value, and passes them
 * between Android components through a Parcel whose field order must match on write and read.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.comparisons.compareValuesBy

data class UserProfileProperty(
  @SerializedName("value")
  val value: String?,
  @SerializedName("display_value")
  val displayValue: String?
) : Comparable<UserProfileProperty>, Parcelable {

  /**
   * Reads the two strings in the order writeToParcel writes them; swapping either side would swap
   * value and displayValue.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString()
  )

  /**
   * Compares value first and uses displayValue only when the values are equal; a null sorts before
   * any non-null string.
   */
  override fun compareTo(other: UserProfileProperty) = compareValuesBy(
    this,
    other,
    { it.value },
    { it.displayValue }
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(value)
    parcel.writeString(displayValue)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UserProfileProperty> {
    override fun createFromParcel(parcel: Parcel): UserProfileProperty {
      return UserProfileProperty(parcel)
    }

    override fun newArray(size: Int): Array<UserProfileProperty?> {
      return arrayOfNulls(size)
    }
  }

}
