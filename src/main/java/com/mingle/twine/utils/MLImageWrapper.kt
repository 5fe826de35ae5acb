/*
 * One photo's scan result: threshold flag, label confidence and its input pair.
 */
package com.mingle.twine.utils

import kotlin.Pair

data class MLImageWrapper(
    val isNudge: Boolean,
    val confidence: Float,
    val photoInfo: Pair<*, *>
)
