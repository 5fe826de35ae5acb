/*
 * Room entity and Gson model for a period in minutes and an amount. Both stay 0 when the JSON
 * leaves them out.
 */
package com.mingle.twine.models

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlin.jvm.JvmField

@Entity
class RewardAd : Serializable {

    @JvmField
    @SerializedName("period_in_minute")
    var periodInMinute = 0

    @JvmField
    @SerializedName("amount")
    var amount = 0
}
