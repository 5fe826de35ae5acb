package com.mingle.sticker.models

/**
 * What the input bar hands to its InputBarActionHandler when the user sends something; only the
 * fields of the given type are filled.
 */
class InputBarData(val type: Type) {
    var flashDuration: Int = 0
    var text: String? = null
    var photoPath: String? = null
    var photoName: String? = null
    var videoPath: String? = null
    var videoName: String? = null
    var audioPath: String? = null
    var audioName: String? = null
    var audioDuration: Int = 0

    enum class Type {
        TEXT, PHOTO, VIDEO, AUDIO
    }
}
