/*
 * Binds an incoming text message. The base holder draws the text with the left-side true flag,
 * then an optional report button shows whether the message was reported and forwards taps to the
 * item click listener.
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
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeTextViewHolder;
import com.mingle.twine.views.binding.InboxTypeTextBinding;

import java.util.ArrayList;

public class InboxLeftTypeTextViewHolder extends InboxTypeTextViewHolder {
    public InboxLeftTypeTextViewHolder(InboxTypeTextBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, true);
    }

    /**
     * Sends the binding-adapter position, which RecyclerView gives as NO_POSITION (-1) while the
     * item is being removed.
     */
    private void onReportClick(View view) {
        clickListener.onItemSelected(getBindingAdapterPosition());
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType,
                     boolean isLastInGroup, ArrayList selectedIds,
                     boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // Resetting the icon, tint and listener on each bind keeps a recycled holder from showing
        // the previous message's report state. A reported message shows the reported icon in the
        // primary color, and any other shows the plain icon in gray.
        if (textBinding.reportButton != null) {
            boolean isReported = message.isReported;
            textBinding.reportButton.setImageResource(isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(textBinding.reportButton, ColorStateList.valueOf(ContextCompat.getColor(activityRef.get(), isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            textBinding.reportButton.setOnClickListener(this::onReportClick);
        }
    }
}
