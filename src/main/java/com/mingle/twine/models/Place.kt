/*
 * A Serializable place with an id, name, country code, coordinates and location text. Equality,
 * hashing and text output use every field.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Place : Serializable {
    var id = 0
    /**
     * The lateinit strings must all be set before hashCode, equals or toString runs, because
     * reading an unset one throws UninitializedPropertyAccessException.
     */
    lateinit var name: String
    @SerializedName("country_code")
    private lateinit var countryCode: String
    var longitude = 0f
    var latitude = 0f
    lateinit var location: String
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + countryCode.hashCode()
        // toBits matches the compareTo test in equals: both treat NaN as equal to itself and 0.0
        // as different from -0.0, so equal places always hash alike.
        result = 31 * result + longitude.toBits()
        result = 31 * result + latitude.toBits()
        result = 31 * result + location.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Place) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (countryCode != other.countryCode) return false
        // compareTo is used instead of ==, so NaN coordinates still count as equal.
        if (longitude.compareTo(other.longitude) != 0) return false
        return if (latitude.compareTo(other.latitude) != 0) false else location == other.location
    }

    override fun toString(): String {
        return "Place(id=$id, name=$name, countryCode=$countryCode, longitude=$longitude, latitude=$latitude, location=$location)"
    }
}
