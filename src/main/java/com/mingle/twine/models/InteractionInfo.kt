/*
 * Holds two flags for the user's interactions (saidHi and liked) and makes them Parcelable. Gson
 * reads saidHi from the JSON key "charmed", and the class is marked as a Room entity.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity
data class InteractionInfo(
        @SerializedName("charmed")
        var saidHi: Boolean = false,
        var liked: Boolean = false): Parcelable {
    /**
     * The read order must match writeToParcel: saidHi, then liked, each stored as an int where any
     * nonzero value is true.
     */
    constructor(parcel: Parcel) : this(
            (parcel.readInt() != 0),
            (parcel.readInt() != 0)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (saidHi) 1 else 0)
        parcel.writeInt(if (liked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InteractionInfo> {
        override fun createFromParcel(parcel: Parcel): InteractionInfo {
            return InteractionInfo(parcel)
        }

        override fun newArray(size: Int): Array<InteractionInfo?> {
            return arrayOfNulls(size)
        }
    }

}
