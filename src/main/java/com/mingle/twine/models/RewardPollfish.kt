/*
 * Room entity and Gson model with one period in minutes, which stays 0 when the JSON leaves it
 * out.
 */
package com.mingle.twine.models

import androidx.room.Entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlin.jvm.JvmField

@Entity
class RewardPollfish : Serializable {

    @JvmField
    @SerializedName("period_in_minute")
    var periodInMinute = 0
}
