/*
 * Callback for the say-hi confirmation dialog. Cancelling does nothing. Confirming on a
 * BaseTwineActivity host sets the tracked screen name to "conversation" and sends a charm to the
 * captured feed user with the "coin" tag and this class's name.
 */
package com.mingle.twine.fragments.inbox;

import androidx.fragment.app.FragmentActivity;

import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.fragments.dialog.SayHiConfirmDialogFragment;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.utils.tracking.TrackingScreenNames;

class InboxConversationFragment$14 implements SayHiConfirmDialogFragment.SayHiConfirmDialogFragmentInteraction {
    final InboxConversationFragment fragment;
    final FragmentActivity activity;
    final FeedUser user;

    InboxConversationFragment$14(InboxConversationFragment fragment, FragmentActivity activity, FeedUser user) {
        this.fragment = fragment;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        if (activity instanceof BaseTwineActivity) {
            TrackingScreenNames.screenName = "conversation";
            ((BaseTwineActivity) activity).sendCharm(user, "coin", getClass().getName());
        }
    }
}
