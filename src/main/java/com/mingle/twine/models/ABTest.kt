package com.mingle.twine.models

import java.io.Serializable

/**
 * The "ab_test" object of the user payload. Nothing in the app reads its fields, so it is kept
 * only as a type; User stays Serializable through it.
 */
class ABTest : Serializable
