/*
 * Turns an IntArray into comma-joined text and back, passing null through.
 */
package com.mingle.twine.models.converters

class ArrayIntegerConverter {
    fun toCsvString(array: IntArray?) = array?.joinToString(",")

    fun fromCsvString(data: String?) = data?.split(",")?.filter {
        it.isNotBlank()
    }?.map { it.toInt() }?.toIntArray()
}
