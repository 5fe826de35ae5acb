/*
 * Credit amounts and limits that Gson reads from JSON and Room stores. The embedded reward objects
 * add their own fields as columns of this entity's table.
 */
package com.mingle.twine.models

import androidx.room.Embedded
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity
class CreditRule : Serializable {
    @SerializedName("register_credits")
    private var registerCredits = 0

    @SerializedName("limit")
    @JvmField
    var limit = 0

    @SerializedName("invite_friend_credits")
    @JvmField
    var inviteFriendCredits = 0

    @Embedded
    @SerializedName("reward_ad")
    @JvmField
    var rewardAd: RewardAd? = null

    @Embedded
    @SerializedName("pollfish_reward")
    @JvmField
    var rewardPollfish: RewardPollfish? = null
}
