/*
 * Room entity and Gson model for credit costs. Single Int costs are given for unlocking
 * who-viewed-me, the feed, sending a charm and reminding a user. Lists of duration and credit
 * rules are given for unlocking viewed-me and fans.
 */
package com.mingle.twine.models

import androidx.room.Entity
import androidx.room.TypeConverters

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlin.jvm.JvmField

@Entity
class SpendCreditRules : Serializable {

    @JvmField
    @SerializedName("unlock_who_viewed_me_cost")
    var unlockViewedMeCost = 0

    @JvmField
    @TypeConverters
    @SerializedName("unlock_viewed_me")
    var unlockViewedMe: ArrayList<SpendCreditRule>? = null

    @JvmField
    @TypeConverters
    @SerializedName("unlock_fan")
    var unlockFan: ArrayList<SpendCreditRule>? = null

    @JvmField
    @SerializedName("unlock_feed")
    var unlockFeed = 0

    @JvmField
    @SerializedName("send_charm")
    var sendCharm = 0

    @JvmField
    @SerializedName("remind_user")
    var remindUser = 0
}
