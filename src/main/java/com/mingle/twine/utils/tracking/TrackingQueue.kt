/*
 * Keeps an in-memory list of tracked event names and bundles, shared through the companion object,
 * and renders the newest entries as readable text.
 */
package com.mingle.twine.utils.tracking

import android.os.Bundle

class TrackingQueue {

  data class TrackingData(
    val eventName: String,
    val params: Bundle?
  )

  companion object {

    /**
     * Grows with every track call until clear() empties it.
     */
    private var events = ArrayList<TrackingData>()

    @JvmStatic
    fun track(eventName: String, params: Bundle?) {
      events.add(TrackingData(eventName, params))
    }

    fun clear() {
      events.clear()
    }

    fun dump(): String {
      val builder = StringBuilder()
      // Newest first, at most ten events
      (0 until 10).forEach {
        // Fewer than ten events just skips the missing indexes; with 3 events, it reads indexes 2,
        // 1, 0 in that order.
        if (it >= events.size) return@forEach
        val data = events[events.size - it - 1]
        val params = data.params
        // A bundle prints as {key=value, ...}, and a null bundle leaves the params section empty.
        val dump = params?.keySet()?.joinToString(", ", "{", "}") { key ->
          "$key=${data.params?.get(key)}"
        } ?: ""
        builder.append("Event : ${data.eventName}")
        builder.append("\nParams :\n")
        builder.append(dump)
        builder.append("\n")

      }
      return builder.toString()
    }
  }
}
