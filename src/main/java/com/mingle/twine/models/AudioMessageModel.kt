/*
 * Pairs an audio message's id and URL with mutable progress and state; only this class can set
 * file.
 */
package com.mingle.twine.models

import java.io.File
import kotlin.jvm.JvmField

class AudioMessageModel(@JvmField val id: Long, val url: String?) {
    @JvmField
    var progress: Float = 0f

    @JvmField
    var state: Int = 0

    var file: File? = null
        private set
}
