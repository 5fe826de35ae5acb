/*
 * Binds an incoming audio message. The base holder is given the audio player and the true flag
 * that every left-side holder passes, and it draws the message. A report button, when the layout
 * has one, then shows the message's reported state and forwards taps to the item click listener.
 */
package com.mingle.twine.views.adapters.viewholder.inbox;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.mingle.DutchCupid.R;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.utils.player.AudioPlayer;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;
import com.mingle.twine.views.adapters.viewholder.inbox.base.InboxTypeAudioViewHolder;
import com.mingle.twine.views.binding.InboxTypeAudioBinding;

import java.util.ArrayList;

public class InboxLeftTypeAudioViewHolder extends InboxTypeAudioViewHolder {
    public InboxLeftTypeAudioViewHolder(AudioPlayer player, InboxTypeAudioBinding binding, InboxMessagesRecycleViewAdapter.OnItemClickListener clickListener, InboxMessagesRecycleViewAdapter.OnItemLongClickListener longClickListener, InboxMessagesRecycleViewAdapter.OnItemRetryClickListener retryClickListener, Activity activity) {
        super(player, binding, clickListener, longClickListener, retryClickListener, activity, true);
    }

    /**
     * Passes the binding-adapter position, which RecyclerView reports as NO_POSITION (-1) while
     * the item is being removed or has not yet been laid out.
     */
    private void onReportClick(View view) {
        clickListener.onItemSelected(getBindingAdapterPosition());
    }

    @Override
    public void bind(InboxMessage message, int itemCount, int nextViewType,
                     boolean isLastInGroup, ArrayList selectedIds,
                     boolean blurAvatar) {
        super.bind(message, itemCount, nextViewType, isLastInGroup, selectedIds, blurAvatar);
        // The report button is optional in the layout. Each bind resets the icon, tint and
        // listener so a recycled holder shows this message's state. For example, isReported true
        // gives the reported icon in the primary color, and false gives the plain icon in gray.
        if (audioBinding.reportButton != null) {
            boolean isReported = message.isReported;
            audioBinding.reportButton.setImageResource(isReported ? R.drawable.ic_tw_message_reported : R.drawable.ic_tw_message_report);
            ImageViewCompat.setImageTintList(audioBinding.reportButton, ColorStateList.valueOf(ContextCompat.getColor(activityRef.get(), isReported ? R.color.tw_primaryColor : R.color.tw_gray_c0)));
            audioBinding.reportButton.setOnClickListener(this::onReportClick);
        }
    }
}
