/*
 * Walks a context's chain of wrapped base contexts until an AppCompatActivity is found, returning
 * null for null or non-wrapper contexts.
 */
package com.mingle.twine.utils.extension

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

fun Context?.findActivity(): AppCompatActivity? {
  if (this is ContextWrapper) {
    return if (this is AppCompatActivity) {
      this
    } else {
      baseContext.findActivity();
    }
  }
  return null;
}
