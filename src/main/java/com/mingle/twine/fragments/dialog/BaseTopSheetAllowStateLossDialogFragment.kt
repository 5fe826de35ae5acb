/*
 * Gives top-sheet dialogs a single creation hook, createContentView, wrapped against running out
 * of memory, and makes every dismiss allow state loss.
 */
package com.mingle.twine.fragments.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.topsheet.TopSheetDialogFragment

/**
 * Contains base functions for top sheet dialog fragment.
 */
abstract class BaseTopSheetAllowStateLossDialogFragment : TopSheetDialogFragment() {

  /**
   * Dismissing after onSaveInstanceState would otherwise throw IllegalStateException.
   */
  override fun dismiss() = dismissAllowingStateLoss()

  override fun onCreateView(inflater: LayoutInflater,
      container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // On OutOfMemoryError the error is recorded with Crashlytics,
    // TwineUtils.restartAppAfterTracking is called and null is returned, so the sheet gets no
    // content view.
    return try {
      createContentView(inflater, container, savedInstanceState)
    } catch (e: OutOfMemoryError) {
      FirebaseCrashlytics.getInstance().recordException(e)
      TwineUtils.restartAppAfterTracking()
      null
    }
  }

  protected abstract fun createContentView(inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View?
}
