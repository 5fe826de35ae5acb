/*
 * Gson model for onboarding settings: an age range string, lists of gender and looking-for
 * options, the pause time and minimum length that start autocomplete search, and onboarding button
 * names. The lists stay null when the JSON leaves them out, and the two Int fields stay 0.
 */
package com.mingle.twine.models

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

class OnBoarding {

    @SerializedName("age_range")
    @JvmField
    var ageRange: String? = null

    @SerializedName("available_gender")
    @JvmField
    var availableGender: ArrayList<String>? = null

    @SerializedName("available_looking_for")
    @JvmField
    var availableLookingFor: ArrayList<String>? = null

    @SerializedName("pause_time_to_trigger_autocomplete_search")
    var pauseTimeToTriggerAutocompleteSearch = 0

    @SerializedName("min_length_to_trigger_autocomplete_search")
    var minLengthToTriggerAutocompleteSearch = 0

    @SerializedName("onboarding_buttons")
    @JvmField
    var onboardingButtons: ArrayList<String>? = null

    companion object {
        const val TYPE_GOOGLE = "google"
        const val TYPE_EMAIL = "email"
    }
}
