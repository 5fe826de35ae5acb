/*
 * Base for bottom sheet dialogs hosted by a BaseTwineActivity, whose dismiss always allows state
 * loss. onAttach stores the host activity and, when a subclass turns on keyboard listening, the
 * activity's root view. onCreate registers a layout listener on that view, and onDestroyView
 * removes it. On each layout pass the listener works out whether the soft keyboard is open and
 * reports changes through onKeyboardVisibilityChanged. Subclasses supply their content through
 * onCreateContentView, which is wrapped so an OutOfMemoryError is recorded and the app restarted.
 */
package com.mingle.twine.fragments.dialog

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.global.fragments.BaseBottomSheetDialogFragment
import com.mingle.global.utils.KeyboardUtil
import com.mingle.twine.activities.BaseTwineActivity
import com.mingle.twine.utils.TwineUtils

/**
 * Contains base functions for bottom sheet dialog fragment.
 */
abstract class BaseBottomSheetAllowStateLossDialogFragment : BaseBottomSheetDialogFragment() {

  protected lateinit var baseTwineActivity: BaseTwineActivity

  protected var keyboardView: View? = null

  /**
   * Subclasses override this to true to get keyboard callbacks; it is read in onAttach, onCreate
   * and onDestroyView.
   */
  protected open val isKeyboardListening: Boolean
    get() = false

  override fun dismiss() = dismissAllowingStateLoss()

  override fun onAttach(context: Context) {
    super.onAttach(context)

    if (context is BaseTwineActivity) {
      baseTwineActivity = context
    } else {
      // Any host that is not a BaseTwineActivity fails here, so baseTwineActivity is set for every
      // attached instance.
      throw ClassCastException(
          "$context must extent ${BaseTwineActivity::class.java.simpleName}")
    }

    if (isKeyboardListening) {
      keyboardView = KeyboardUtil.getRootView(requireActivity())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (isKeyboardListening) {
      keyboardView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }
  }

  override fun onCreateView(inflater: LayoutInflater,
      container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return try {
      onCreateContentView(inflater, container, savedInstanceState)
    } catch (e: OutOfMemoryError) {
      FirebaseCrashlytics.getInstance().recordException(e)
      TwineUtils.restartAppAfterTracking()
      // Returning null leaves the dialog without content while the restart is under way.
      null
    }
  }

  protected abstract fun onCreateContentView(inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?): View


  override fun onDestroyView() {
    super.onDestroyView()
    if (isKeyboardListening) {
      keyboardView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }
  }

  /**
   * Called only when the computed open state differs from the last reported one, so repeated
   * layouts do not repeat the callback.
   */
  protected open fun onKeyboardVisibilityChanged(isOpen: Boolean) {}

  private val globalLayoutListener =
      object : ViewTreeObserver.OnGlobalLayoutListener {
        // Pixel gap between root view and keyboard view heights above which the root counts as
        // shrunk.
        private val keyboardThreshold = 200
        private var isKeyboardOpen = false
        private var wasRootShrunk = false
        override fun onGlobalLayout() {
          keyboardView?.run {
            try {
              // Example: root 1920 and view 1200 give 720, above 200, so the root counts as
              // shrunk.
              val rootHeight = this.rootView.height - this.height
              // The root measure acts only when its own verdict changes, so it cannot undo what
              // the frame measure below decided on an earlier pass.
              val rootShrunk = rootHeight > keyboardThreshold
              val rootChanged = rootShrunk != wasRootShrunk
              wasRootShrunk = rootShrunk
              when {
                rootChanged && rootShrunk && !isKeyboardOpen -> {
                  isKeyboardOpen = true
                  onKeyboardVisibilityChanged(true)
                }

                rootChanged && !rootShrunk && isKeyboardOpen -> {
                  isKeyboardOpen = false
                  onKeyboardVisibilityChanged(false)
                }

                else -> {
                  // Fallback when the root verdict did not change. Example: height 2000 and
                  // visible frame bottom 1400 give keypadHeight 600, above 15 percent (300), so
                  // the keyboard counts as open.
                  val r = Rect()
                  getWindowVisibleDisplayFrame(r)
                  val screenHeight = this.height
                  val keypadHeight = screenHeight - r.bottom

                  val isOpen = keypadHeight > screenHeight * 0.15
                  if (isOpen != isKeyboardOpen) {
                    isKeyboardOpen = isOpen
                    onKeyboardVisibilityChanged(isOpen)
                  }
                }
              }
            } catch (t: Throwable) {
              t.printStackTrace()
            }
          }
        }
      }

}
