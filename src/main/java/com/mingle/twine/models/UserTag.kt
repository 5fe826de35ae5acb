/*
 * Holds a tag with an id and a name, stored by Room and passed as a Parcelable. Sorting uses the
 * id, while equality and hashing use only the name.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
open class UserTag : Comparable<UserTag>, Parcelable {

  /**
   * Written to and read from the Parcel before the name.
   */
  @PrimaryKey
  private var id: Int

  @JvmField
  var name: String?

  protected constructor(parcel: Parcel) {
    id = parcel.readInt()
    name = parcel.readString()
  }

  /**
   * Sorts by descending id, since the arguments are reversed: for ids 3 and 7, 7.compareTo(3) is
   * positive, so the tag with id 7 comes first.
   */
  override fun compareTo(other: UserTag) = other.id.compareTo(id)

  /**
   * Ignores id: two tags match when both names are null or the names are equal ignoring case, so
   * "Music" equals "music".
   */
  override fun equals(other: Any?): Boolean {
    if (other is UserTag) {
      if (name == null && other.name == null
        || name != null && name.equals(other.name, true)
      ) {
        return true
      }
    }
    return false
  }

  /**
   * Ignores id and hashes the case-folded name, so tags this equals treats as equal hash the same.
   */
  override fun hashCode(): Int = name?.map { it.uppercaseChar().lowercaseChar() }?.hashCode() ?: 0

  /**
   * The write order must match the protected Parcel constructor, which reads id and then name.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(name)
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UserTag> = object : Parcelable.Creator<UserTag> {
      override fun createFromParcel(parcel: Parcel): UserTag = UserTag(parcel)

      override fun newArray(size: Int): Array<UserTag?> = arrayOfNulls(size)
    }
  }

}
