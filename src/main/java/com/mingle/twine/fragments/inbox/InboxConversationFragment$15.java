/*
 * Out-of-coin dialog callback. When a reward is earned, it sets the tracked screen name to
 * "conversation" and sends a charm to the captured feed user with the "ads" tag and this class's
 * name.
 */
package com.mingle.twine.fragments.inbox;

import androidx.fragment.app.FragmentActivity;

import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.fragments.dialog.OutOfCoinDialog;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.utils.tracking.TrackingScreenNames;

class InboxConversationFragment$15 implements OutOfCoinDialog.Callback {
    final InboxConversationFragment fragment;
    final FragmentActivity activity;
    final FeedUser user;

    InboxConversationFragment$15(InboxConversationFragment fragment, FragmentActivity activity, FeedUser user) {
        this.fragment = fragment;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onRewardEarned() {
        // No instanceof check guards the cast below, so the host activity must be a
        // BaseTwineActivity.
        TrackingScreenNames.screenName = "conversation";
        ((BaseTwineActivity) activity).sendCharm(user, "ads", getClass().getName());
    }
}
