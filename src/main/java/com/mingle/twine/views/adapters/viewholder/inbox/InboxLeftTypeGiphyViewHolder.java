/*
 * Binds an incoming GIF message. The base holder draws the message with the true flag shared by
 * all left-side holders. A report button, when the layout has one, then shows whether the message
 * was reported and sends taps to the item click listener.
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
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeGiphyViewHolder;
import com.mingle.twine.views.binding.InboxTypeGiphyBinding;

import java.util.ArrayList;

public class InboxLeftTypeGiphyViewHolder extends InboxTypeGiphyViewHolder {
    public InboxLeftTypeGiphyViewHolder(InboxTypeGiphyBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        super(binding, clickListener, longClickListener, retryClickListener, activity, true);
    }

    /**
     * Sends the binding-adapter position, which is NO_POSITION (-1) if the item is being removed
     * when the tap arrives.
     */
    private void onReportClick(View view) {
        clickListener.onItemSelected(getBindingAdapterPosition());
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType,
                     boolean isLastInGroup, ArrayList selectedIds,
                     boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // Every bind resets the icon, tint and listener, since a recycled holder would otherwise
        // keep the previous message's state. A reported message gets the reported icon in the
        // primary color, and any other message gets the plain icon in gray.
        if (giphyBinding.reportButton != null) {
            boolean isReported = message.isReported;
            giphyBinding.reportButton.setImageResource(isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(giphyBinding.reportButton, ColorStateList.valueOf(ContextCompat.getColor(activityRef.get(), isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            giphyBinding.reportButton.setOnClickListener(this::onReportClick);
        }
    }
}
