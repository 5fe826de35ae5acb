/*
 * View helpers: one links a standalone scroll bar to a vertical scroll view, and one changes a
 * view's visibility with a fade.
 */
@file:JvmName("ViewExtensionsKt")

package com.mingle.twine.extensions

import android.view.View
import android.view.ViewGroup

import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.mingle.twine.views.standalonescrollbar.StandaloneScrollBar
import com.mingle.twine.views.standalonescrollbar.view.ScrollView2
import com.mingle.twine.views.standalonescrollbar.viewhelper.VerticalScrollViewHelper

fun StandaloneScrollBar.attachVerticalScrollHelper(scrollView: ScrollView2) {
  scrollHelper = VerticalScrollViewHelper(scrollView)
}

fun View.setVisibilityWithFade(visibility: Int, duration: Long) {
  // The fade is targeted at this view only, so sibling changes in the parent are not animated by
  // it.
  val transition = Fade().apply { duration.also { this.duration = it } }
  transition.addTarget(this)
  // The view must have a parent: a null parent fails the ViewGroup cast. The transition is begun
  // before the visibility change so that the change is captured and faded.
  TransitionManager.beginDelayedTransition(this.parent as ViewGroup, transition)
  this.visibility = visibility
}
