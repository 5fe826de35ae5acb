/*
 * Debounced click handler for the conversation screen's buttons. onDebouncedClick compares the
 * clicked view against the fragment's binding views and runs the first branch that matches.
 * Branches that use the host activity go through fragment.withActivity with a lambda that calls a
 * private helper. Scroll, say-hi and icebreaker clicks go straight to fragment hooks. Helpers read
 * the conversation, inbox users and feed user from the fragment's static getters on every call, so
 * they act on whatever state the fragment holds at click time.
 */
package com.mingle.twine.fragments.inbox;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.tracking.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

class InboxConversationFragment$13 extends DebouncedOnClickListener {
    final InboxConversationFragment fragment;

    InboxConversationFragment$13(InboxConversationFragment fragment, long debounceInterval) {
        this.fragment = fragment;
        super(debounceInterval);
    }

    /**
     * Unblocks the partner using the other inbox user's id and inboxUserId, but only when both the
     * conversation and that user are loaded. The cast requires the host to be a BaseTwineActivity.
     */
    private void handleLikeAction(FragmentActivity activity) {
        if (InboxConversationFragment.getConversation(fragment) != null && InboxConversationFragment.getOtherInboxUser(fragment) != null) {
            ((BaseTwineActivity) activity).unblockUser(InboxConversationFragment.getOtherInboxUser(fragment).id, InboxConversationFragment.getOtherInboxUser(fragment).inboxUserId);
        }
    }

    /**
     * Opens the power account screen with the source "read_receipt", started from the fragment.
     */
    private void openReadReceiptSettings(FragmentActivity activity) {
        Intent intent = PowerAccountActivity.createIntent(activity, "read_receipt");
        fragment.startActivity(intent);
    }

    /**
     * Runs an interstitial only when the host is a BaseTwineActivity. The verification screen
     * opens from that interstitial's close callback, so on any other host the click does nothing.
     */
    private void verifyPhotoIfNeeded(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new InboxConversationFragment$13$1(this, activity));
        }
    }

    /**
     * Tracks a "find_out" encounter action, then shows the conversation's compatibility
     * description in a dialog with start gravity. Nothing happens before a conversation is loaded.
     */
    private void showCompatibilityDialog(FragmentActivity activity) {
        if (InboxConversationFragment.getConversation(fragment) != null) {
            TrackingUtil.trackEncounterAction(InboxConversationFragment.triggerEncounterType(fragment), "find_out");
            TwineDialogHelper.showSimpleDialogWithType(activity, fragment.getString(R.string.encounter_what_make_compatible), InboxConversationFragment.getConversation(fragment).compatibilityDescription, null, Gravity.START);
        }
    }

    /**
     * Confirm action of the unblock-required dialog: it unblocks the feed user by id and
     * inboxUserId. The view argument is not read.
     */
    private void onUnblockConfirmed(FragmentActivity activity, View view) {
        ((BaseTwineActivity) activity).unblockUser(InboxConversationFragment.getFeedUser(fragment).id, InboxConversationFragment.getFeedUser(fragment).inboxUserId);
    }

    /**
     * Runs only for a BaseTwineActivity host with a cached user, that user's channel setting and a
     * feed user all present. The checks run in order, and only a user who passes both the media
     * check and the block check gets the interaction sent.
     */
    private void likeUser(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null && user.channelSetting != null && InboxConversationFragment.getFeedUser(fragment) != null) {
                // Example: a user with no approved media on a channel that requires media gets the
                // required-media sheet, even if the partner is also blocked.
                if (!user.hasApprovedMedia() && user.channelSetting.isMediaRequired()) {
                    ((BaseTwineActivity) activity).showRequiredMediaSheet();
                } else if (ArrayUtil.contains(user.blockedUserIds, InboxConversationFragment.getFeedUser(fragment).id)) {
                    // A blocked partner must be unblocked first. Confirming only unblocks and does
                    // not send the like.
                    TwineDialogHelper.showConfirmDialog(activity, "", fragment.getString(R.string.tw_unblock_required), view -> onUnblockConfirmed(activity, view), null);
                } else {
                    // The map carries the like source, and it is sent with the interaction under
                    // the "conversation" tag.
                    Map map = new HashMap();
                    map.put("like_source", "encounter_like");
                    ((BaseTwineActivity) activity).sendInteraction(InboxConversationFragment.getFeedUser(fragment), map, "conversation");
                    InboxService service = TwineApplication.instance.getInboxServiceOrConnect();
                    // When no service is available, the interaction is still sent, but markLiked
                    // is not called for the conversation.
                    if (service != null) {
                        service.markLiked(InboxConversationFragment.getConversation(fragment), InboxConversationFragment.getCurrentInboxUser(fragment).inboxUserId);
                    }
                }
            }
        }
    }

    @Override
    public void onDebouncedClick(View view) {
        // Views are matched by reference with ==, so each branch covers only the exact binding
        // views it names.
        if (view == InboxConversationFragment.getBinding(fragment).unblockButton) {
            fragment.withActivity(activity -> handleLikeAction(activity));
        } else if (view == InboxConversationFragment.getBinding(fragment).scrollToLatestButton || view == InboxConversationFragment.getBinding(fragment).scrollToLatestIcon) {
            InboxConversationFragment.triggerScrollToLatest(fragment);
        } else if (view == InboxConversationFragment.getBinding(fragment).readReceiptButton) {
            fragment.withActivity(activity -> openReadReceiptSettings(activity));
        } else if (view == InboxConversationFragment.getBinding(fragment).verifyPhotoButton) {
            fragment.withActivity(activity -> verifyPhotoIfNeeded(activity));
        } else if (view == InboxConversationFragment.getBinding(fragment).sayHiButton) {
            InboxConversationFragment.triggerStartSayHi(fragment, InboxConversationFragment.getFeedUser(fragment));
        } else if (view == InboxConversationFragment.getBinding(fragment).icebreakerButton) {
            InboxConversationFragment.triggerIcebreakerDialog(fragment);
        } else if (view == InboxConversationFragment.getBinding(fragment).compatibilityHeader.findOutButton || view == InboxConversationFragment.getBinding(fragment).compatibilityBanner.findOutButton) {
            fragment.withActivity(activity -> showCompatibilityDialog(activity));
        } else if ((view == InboxConversationFragment.getBinding(fragment).compatibilityHeader.likeButton || view == InboxConversationFragment.getBinding(fragment).compatibilityBanner.likeButton) && InboxConversationFragment.getConversation(fragment) != null && InboxConversationFragment.getCurrentInboxUser(fragment) != null && !InboxConversationFragment.getConversation(fragment).isLikedBy(InboxConversationFragment.getCurrentInboxUser(fragment).inboxUserId)) {
            fragment.withActivity(activity -> likeUser(activity));
        }
    }
}
