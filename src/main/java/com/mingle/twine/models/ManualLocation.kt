/*
 * Holds a location entered by hand. Gson field names map it to JSON keys, and it is Parcelable.
 * New instances come from Builder, which needs a country code up front. The Parcel constructor and
 * writeToParcel must read and write the six fields in the same order.
 */
package com.mingle.twine.models

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

class ManualLocation : Parcelable {
    @SerializedName("country_code")
    @JvmField
    var countryCode: String?

    @SerializedName("location")
    @JvmField
    var location: String?

    @SerializedName("longitude")
    @JvmField
    var longitude = 0.0

    @SerializedName("latitude")
    @JvmField
    var latitude = 0.0

    @SerializedName("zip_code")
    @JvmField
    var zipCode: String?

    @SerializedName("city")
    @JvmField
    var city: String?

    protected constructor(`in`: Parcel) {
        // The order is countryCode, location, longitude, latitude, zipCode, city. It must match
        // writeToParcel exactly, or the fields will be read into the wrong properties.
        countryCode = `in`.readString()
        location = `in`.readString()
        longitude = `in`.readDouble()
        latitude = `in`.readDouble()
        zipCode = `in`.readString()
        city = `in`.readString()
    }

    private constructor(builder: Builder) {
        // Builder has no setter for the zip code, so zipCode here is always the builder's default
        // of null.
        countryCode = builder.getCountryCode()
        location = builder.getLocation()
        longitude = builder.getLongitude()
        latitude = builder.getLatitude()
        zipCode = builder.getZipCode()
        city = builder.getCity()
    }

    /**
     * True only when location is non-null and non-empty. The country code, coordinates and city do
     * not affect it.
     */
    val isValid: Boolean
        get() = !TextUtils.isEmpty(location) && !TextUtils.isEmpty(location)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(countryCode)
        dest.writeString(location)
        dest.writeDouble(longitude)
        dest.writeDouble(latitude)
        dest.writeString(zipCode)
        dest.writeString(city)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The country code is the only required value. Other fields default to null or 0.0, and each
     * setter returns the builder so calls can be chained.
     */
    class Builder(private val countryCode: String) {
        private var location: String? = null
        private var longitude = 0.0
        private var latitude = 0.0
        private var zipCode: String? = null
        private var city: String? = null

        fun setLocation(location: String?): Builder {
            this.location = location
            return this
        }

        fun setLongitude(longitude: Double): Builder {
            this.longitude = longitude
            return this
        }

        fun setLatitude(latitude: Double): Builder {
            this.latitude = latitude
            return this
        }

        fun setCity(city: String?): Builder {
            this.city = city
            return this
        }

        fun build(): ManualLocation {
            return ManualLocation(this)
        }

        fun getCountryCode(): String {
            return countryCode
        }

        fun getLocation(): String? {
            return location
        }

        fun getLongitude(): Double {
            return longitude
        }

        fun getLatitude(): Double {
            return latitude
        }

        fun getZipCode(): String? {
            return zipCode
        }

        fun getCity(): String? {
            return city
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ManualLocation> = object : Parcelable.Creator<ManualLocation> {
            override fun createFromParcel(`in`: Parcel): ManualLocation {
                return ManualLocation(`in`)
            }

            override fun newArray(size: Int): Array<ManualLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
