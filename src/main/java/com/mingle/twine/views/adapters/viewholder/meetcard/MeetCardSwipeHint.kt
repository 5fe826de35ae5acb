package com.mingle.twine.views.adapters.viewholder.meetcard

import com.mindorks.placeholderview.SwipePlaceHolderView
import java.util.WeakHashMap

private val undoLastSwipeHints = WeakHashMap<SwipePlaceHolderView, Boolean?>()

/**
 * Whether the next card at the head shows the undo hint, kept per swipe view: null until the
 * first swipe-out or skip arms it.
 */
var SwipePlaceHolderView.shouldShowUndoLastSwipeHint: Boolean?
    get() = undoLastSwipeHints[this]
    set(value) {
        undoLastSwipeHints[this] = value
    }
