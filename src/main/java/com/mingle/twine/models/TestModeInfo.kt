/*
 * Holds one user's test-mode details: a Gson model whose fields are filled from the JSON keys in
 * @SerializedName, a Room entity keyed by id, and a Parcelable that can be passed between Android
 * components. The parcel constructor and writeToParcel must handle the same fields in the same
 * order and with the same types. CREATOR is how Android rebuilds an instance from a Parcel. The
 * public properties have private setters, so outside code can only read them.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
open class TestModeInfo : Parcelable {
    @ColumnInfo
    @PrimaryKey
    private var id: Int = 0

    /**
     * Not exposed outside the class; it only travels through the parcel.
     */
    @SerializedName("inbox_user_id")
    private var inboxUserId: Int = 0

    @SerializedName("ab_test_group")
    var abTestGroup: String? = null
        private set

    @SerializedName("net_source")
    var netSource: String? = null
        private set

    @SerializedName("registered_at")
    var registeredAt: String? = null
        private set

    @SerializedName("platform")
    var platform: String? = null
        private set

    @SerializedName("email")
    var email: String? = null
        private set

    @SerializedName("power_account_active_until")
    var powerAccountActiveUntil: String? = null
        private set

    @SerializedName("coins")
    var coins: Int = 0
        private set

    @SerializedName("location")
    var location: String? = null
        private set

    @SerializedName("verified")
    var isVerified: Boolean = false
        private set

    /**
     * Defaults to 0.0f.
     */
    @SerializedName("meet_page_score")
    var meetPageScore: Float = 0.toFloat()
        private set

    /**
     * Reads fields in exactly the order writeToParcel writes them. If one side is reordered or
     * gets a new field and the other does not, every later value is read at the wrong offset.
     * Protected, so only subclasses and CREATOR build from a Parcel.
     */
    protected constructor(`in`: Parcel) {
        this.id = `in`.readInt()
        this.inboxUserId = `in`.readInt()
        this.abTestGroup = `in`.readString()
        this.netSource = `in`.readString()
        this.registeredAt = `in`.readString()
        this.platform = `in`.readString()
        this.email = `in`.readString()
        this.powerAccountActiveUntil = `in`.readString()
        this.coins = `in`.readInt()
        this.location = `in`.readString()
        // The boolean is read from a byte, and any nonzero byte counts as true. This mirrors the 1
        // or 0 written in writeToParcel.
        this.isVerified = `in`.readByte().toInt() != 0
        this.meetPageScore = `in`.readFloat()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeInt(this.inboxUserId)
        // writeString accepts null, so null strings come back as null in the constructor.
        dest.writeString(this.abTestGroup)
        dest.writeString(this.netSource)
        dest.writeString(this.registeredAt)
        dest.writeString(this.platform)
        dest.writeString(this.email)
        dest.writeString(this.powerAccountActiveUntil)
        dest.writeInt(this.coins)
        dest.writeString(this.location)
        dest.writeByte((if (this.isVerified) 1 else 0).toByte())
        dest.writeFloat(this.meetPageScore)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TestModeInfo> = object : Parcelable.Creator<TestModeInfo> {
            override fun createFromParcel(source: Parcel): TestModeInfo {
                return TestModeInfo(source)
            }

            // The slots start as null and are filled by the caller.
            override fun newArray(size: Int): Array<TestModeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
