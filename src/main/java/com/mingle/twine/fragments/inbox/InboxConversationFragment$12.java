/*
 * Interstitial callback that, when notifyClosed is called, opens the feed profile screen for the
 * captured inbox user's id with the source tag "conversation_profile". The activity and user are
 * captured at construction and are read only in notifyClosed.
 */
package com.mingle.twine.fragments.inbox;

import androidx.fragment.app.FragmentActivity;

import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.activities.feedusers.FeedProfileActivity;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;

class InboxConversationFragment$12 extends AppodealInterstitialCallbacks {
    final InboxConversationFragment fragment;
    final FragmentActivity activity;
    final InboxUser user;

    InboxConversationFragment$12(InboxConversationFragment fragment, FragmentActivity activity, InboxUser user) {
        this.fragment = fragment;
        this.activity = activity;
        this.user = user;
        super();
    }

    @Override
    public void notifyClosed() {
        FeedProfileActivity.launch(activity, user.id, "conversation_profile");
    }
}
