/*
 * Shows a reported-message bubble: after the shared base binding, bind makes the reported label
 * visible with the fixed flag_message_reported string. A null message stops right after the base
 * binding and leaves the label as it was.
 */
package com.mingle.twine.views.adapters.viewholder.inbox.base;

import android.app.Activity;
import android.view.View;

import com.mingle.DutchCupid.R;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.binding.InboxTypeReportedBinding;

import java.util.ArrayList;

public class InboxTypeReportedViewHolder extends InboxMessageBaseViewHolder {
    protected final InboxTypeReportedBinding reportedBinding;

    public InboxTypeReportedViewHolder(InboxTypeReportedBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity, boolean isLeft) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, isLeft);
        reportedBinding = binding;
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType, boolean isLastInGroup, ArrayList selectedIds, boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        if (message == null) {
            return;
        }
        // The label is shown on every non-null bind whatever the message contains; the text comes
        // from resources, not from the message.
        reportedBinding.reportedText.setVisibility(View.VISIBLE);
        reportedBinding.reportedText.setText(R.string.flag_message_reported);
    }
}
