package com.mingle.twine.models.response.charm

import com.google.gson.annotations.SerializedName
import com.mingle.twine.models.Charm

/**
 * A page of received charms; empty when the key is absent.
 */
data class CharmsResponse(
    @SerializedName("charms")
    val charms: ArrayList<Charm> = arrayListOf()
)
