/*
 * Binds an incoming message of the reported type. After the base holder draws it with the
 * left-side true flag, a report button, if present, shows the message's reported state and passes
 * taps to the item click listener.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.mingle.DutchCupid.R;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeReportedViewHolder;
import com.mingle.twine.views.binding.InboxTypeReportedBinding;

import java.util.ArrayList;

public class InboxLeftTypeReportedViewHolder extends InboxTypeReportedViewHolder {
    public InboxLeftTypeReportedViewHolder(InboxTypeReportedBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, true);
    }

    private void onReportClick(View view) {
        // Uses the layout position, unlike the binding-adapter position the other incoming holders
        // send. The two can differ while adapter updates are still pending.
        clickListener.onItemSelected(getLayoutPosition());
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType,
                     boolean isLastInGroup, ArrayList selectedIds,
                     boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // Icon, tint and listener are reset on each bind so a recycled holder does not show an
        // earlier message's state. Reported gives the reported icon in the primary color, and
        // otherwise the plain icon shows in gray.
        if (reportedBinding.reportButton != null) {
            boolean isReported = message.isReported;
            reportedBinding.reportButton.setImageResource(isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(reportedBinding.reportButton, ColorStateList.valueOf(ContextCompat.getColor(activityRef.get(), isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            reportedBinding.reportButton.setOnClickListener(this::onReportClick);
        }
    }
}
