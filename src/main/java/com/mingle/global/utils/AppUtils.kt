/*
 * Declares an empty utility class with no members or state.
 */
package com.mingle.global.utils

@Suppress("MaxLineLength")
class AppUtils
