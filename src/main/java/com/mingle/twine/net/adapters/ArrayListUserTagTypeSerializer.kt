/*
 * Gson serializer that writes a list of user tags as a plain JSON array of their name strings
 * instead of full tag objects.
 */
package com.mingle.twine.net.adapters

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.mingle.twine.models.UserTag
import java.lang.reflect.Type

class ArrayListUserTagTypeSerializer : JsonSerializer<ArrayList<UserTag>> {
    override fun serialize(
        userTags: ArrayList<UserTag>,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        var list = arrayListOf<String>()
        // An empty input skips the mapping and serializes the fresh empty list as []; otherwise
        // each null name becomes "", so tags named "x" and null give ["x",""].
        if (userTags.isNotEmpty()) {
            list = ArrayList(userTags.map {
                it.name ?: ""
            })
        }
        return context.serialize(list)
    }
}
