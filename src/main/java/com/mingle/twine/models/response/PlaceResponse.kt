/*
 * Wraps a nullable list of Place values under the cities key.
 */
package com.mingle.twine.models.response

import com.mingle.twine.models.Place

data class PlaceResponse(
    val cities: List<Place>?
)
