/*
 * Global-layout listener that waits until the bottom panel has a non-zero height. It then shifts
 * the panel container down by that height and asks the fragment to toggle the panel.
 */
package com.mingle.twine.fragments.inbox;

import android.view.ViewTreeObserver;

class InboxConversationFragment$17 implements ViewTreeObserver.OnGlobalLayoutListener {
    final InboxConversationFragment fragment;

    InboxConversationFragment$17(InboxConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Passes that still report zero height are ignored, and the listener stays registered for
        // the next pass.
        if (InboxConversationFragment.getBinding(fragment).bottomPanel.getHeight() != 0) {
            // Removal comes before the translation, so later layout passes, including one caused
            // by moving the container, cannot run this again.
            InboxConversationFragment.getBinding(fragment).bottomPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int h = InboxConversationFragment.getBinding(fragment).bottomPanel.getHeight();
            InboxConversationFragment.getBinding(fragment).panelContainer.setTranslationY(h);
            InboxConversationFragment.triggerTogglePanel(fragment);
        }
    }
}
