/*
 * Holds one global screen name; reading it before assignment throws.
 */
package com.mingle.twine.utils.tracking

object TrackingScreenNames {

  lateinit var screenName: String

}
