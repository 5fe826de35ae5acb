/*
 * Interstitial callback built by the click handler's photo-verification branch. When notifyClosed
 * runs, it starts the photo verification screen with source CONVERSATION. The screen is started
 * through the parent handler's fragment, with the captured activity used only to build the intent.
 */
package com.mingle.twine.fragments.inbox;

import androidx.fragment.app.FragmentActivity;

import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;

class InboxConversationFragment$13$1 extends AppodealInterstitialCallbacks {
    final InboxConversationFragment$13 parent;
    final FragmentActivity activity;

    InboxConversationFragment$13$1(InboxConversationFragment$13 parent, FragmentActivity activity) {
        this.parent = parent;
        this.activity = activity;
        super();
    }

    @Override
    public void notifyClosed() {
        parent.fragment.startActivity(VerifyPhotoActivity.createIntent(activity, VerifyPhotoActivity.Source.CONVERSATION));
    }
}
