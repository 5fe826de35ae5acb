/*
 * Room entity and Gson model pairing a duration with a credit cost. Both stay 0 when the JSON
 * leaves them out.
 */
package com.mingle.twine.models

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlin.jvm.JvmField

@Entity
class SpendCreditRule: Serializable {

    @JvmField
    @SerializedName("duration")
    var duration = 0

    @JvmField
    @SerializedName("credits")
    var credits = 0
}
