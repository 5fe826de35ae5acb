/*
 * Item listener for the conversation's message list, which turns adapter positions into actions. A
 * click redraws the item and may run an interstitial, a selection opens the report-message flow,
 * and a view click passes the message's sender to the fragment's user-tap hook. Actions that need
 * the activity go through fragment.withActivity, and every item is looked up through the
 * fragment's messages adapter at call time.
 */
package com.mingle.twine.fragments.inbox;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ToastUtil;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.fragments.dialog.report.ReportMessageDialogFragment;
import com.mingle.twine.fragments.dialog.report.ReportUserDialogFragment;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;

class InboxConversationFragment$3 implements InboxMessagesRecycleViewAdapter.OnItemClickListener {
    final InboxConversationFragment fragment;

    InboxConversationFragment$3(InboxConversationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Redraws the row before inspecting it. An interstitial runs only for a message flagged not
     * eligible for contact, and only on a BaseTwineActivity host; the follow-up action lives in
     * that interstitial's callback.
     */
    private void refreshItemAndCheck(int position, FragmentActivity activity) {
        if (InboxConversationFragment.getMessagesAdapter(fragment) != null) {
            InboxConversationFragment.getMessagesAdapter(fragment).notifyItemChanged(position);
            InboxMessage item = InboxConversationFragment.getMessagesAdapter(fragment).getItem(position);
            if (item != null && item.isNotEligibleForContact()) {
                if (activity instanceof BaseTwineActivity) {
                    ((BaseTwineActivity) activity).runInterstitial(new InboxConversationFragment$3$1(this, activity));
                }
            }
        }
    }

    /**
     * Opens the report-user dialog for the feed user, labelled with the partner name from the
     * fragment.
     */
    private void reportUserFromMessage(View view) {
        ReportUserDialogFragment.show(fragment.requireContext(), InboxConversationFragment.getFeedUser(fragment).id, InboxConversationFragment.getFeedUser(fragment).inboxUserId, InboxConversationFragment.triggerPartnerName(fragment));
    }

    /**
     * Report-success callback: flags the message as reported in memory and redraws its row. It
     * then offers to report the sender as well when the feed user is not in the user data
     * manager's list. The id argument is not read, and any exception stops the remaining steps.
     */
    private void markMessageReported(InboxMessage message, FragmentActivity activity, long id) {
        try {
            message.isReported = true;
            // The row is found with indexOf in the conversation's message list, and -1 means no
            // row is redrawn.
            int indexOf = InboxConversationFragment.getConversation(fragment).messages.indexOf(message);
            if (indexOf != -1) {
                InboxConversationFragment.getMessagesAdapter(fragment).notifyItemChanged(indexOf);
            }
            if (!UserDataManager.INSTANCE.isFeedUserInList(InboxConversationFragment.getFeedUser(fragment))) {
                // Confirming opens the report-user dialog. The other action calls
                // scheduleCsFeedback, but only on a BaseTwineActivity host.
                TwineDialogHelper.showConfirmDialogNoCancel(fragment.getContext(), "", fragment.getString(R.string.flag_report_this_user_also), view -> reportUserFromMessage(view), view -> {
                    if (activity instanceof BaseTwineActivity) {
                        ((BaseTwineActivity) activity).scheduleCsFeedback();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both the adapter and the feed user. An already reported message only shows a toast;
     * otherwise the report dialog opens, and its result marks the message reported.
     */
    private void reportMessage(int position, FragmentActivity activity) {
        if (InboxConversationFragment.getMessagesAdapter(fragment) == null || InboxConversationFragment.getFeedUser(fragment) == null) {
            return;
        }
        InboxMessage item = InboxConversationFragment.getMessagesAdapter(fragment).getItem(position);
        if (item != null) {
            if (item.isReported) {
                ToastUtil.show(activity, activity.getString(R.string.flag_message_already));
            } else {
                ReportMessageDialogFragment.show(activity, item.id, InboxConversationFragment.triggerPartnerName(fragment), id -> markMessageReported(item, activity, id));
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        fragment.withActivity(activity -> refreshItemAndCheck(position, activity));
    }

    @Override
    public void onItemSelected(int position) {
        fragment.withActivity(activity -> reportMessage(position, activity));
    }

    @Override
    public void onItemViewClick(View view, int position) {
        if (InboxConversationFragment.getMessagesAdapter(fragment) != null) {
            InboxMessage item = InboxConversationFragment.getMessagesAdapter(fragment).getItem(position);
            // A missing adapter, item or sender turns the tap into a no-op.
            if (item == null) {
                return;
            }
            InboxUser user = item.user;
            if (user != null) {
                InboxConversationFragment.triggerHandleUserTap(fragment, user);
            }
        }
    }
}
