/*
 * Describes a selectable country. Equality and hash use only countryCode, so instances with the
 * same code match even if their name, numeric code or isSelected differ.
 */
package com.mingle.twine.models

import java.io.Serializable
import java.util.Objects
import kotlin.jvm.JvmField

class Country : Serializable {
    @JvmField
    var countryCode: String? = null
    @JvmField
    var countryName: String? = null
    @JvmField
    var numericCode: String? = null

    @JvmField
    var isSelected: Boolean = false

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o!!.javaClass) return false
        val country = o as Country?
        return countryCode == country!!.countryCode
    }

    override fun hashCode(): Int {
        return Objects.hash(countryCode)
    }
}
