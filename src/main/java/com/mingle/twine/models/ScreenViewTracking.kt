package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Whether the app reports screen views (the power-account screen) to the server; false when
 * absent.
 */
class ScreenViewTracking : Serializable {

    @SerializedName("enabled")
    var isEnabled = false
}
