/*
 * Stores a list of settings as a Room entity whose primary key is lastChangedAt, filled by Gson
 * from the settings and last_changed_at keys. Equality checks the list element by element through
 * ActionTokenSetting.equals, then the timestamp.
 */
package com.mingle.global.model.response

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName
import com.mingle.global.model.ActionTokenSetting

import java.util.ArrayList

@Entity
class ActionTokenSettingResponse(
    @SerializedName("settings")
    val settings: ArrayList<ActionTokenSetting>,
    @PrimaryKey
    @SerializedName("last_changed_at")
    val lastChangedAt: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionTokenSettingResponse) return false

        // List equality depends on order, so the same settings in another order count as
        // different.
        if (settings != other.settings) return false
        if (lastChangedAt != other.lastChangedAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = settings.hashCode()
        result = 31 * result + lastChangedAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionTokenSettingResponse(settings=$settings, lastChangedAt=$lastChangedAt)"
    }
}
