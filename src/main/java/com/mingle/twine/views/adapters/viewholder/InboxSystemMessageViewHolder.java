/*
 * Renders one system message in the inbox list, and a tap shows or hides its timestamp.
 * bindMessage reads a list of selected message ids that the caller owns. Each tap toggles the
 * message's id in that same list, then reports the row's adapter position to the listener. The
 * time view itself only changes when the row is bound again.
 */
package com.mingle.twine.views.adapters.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.twine.databinding.ViewSystemMessageItemBinding;
import com.mingle.twine.utils.TwineDateTimeUtil;
import com.mingle.twine.views.adapters.InboxMessagesRecycleViewAdapter;

import java.util.ArrayList;

public class InboxSystemMessageViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    private final ViewSystemMessageItemBinding binding;
    @Nullable
    private final InboxMessagesRecycleViewAdapter.OnItemClickListener listener;

    public InboxSystemMessageViewHolder(View itemView, @Nullable InboxMessagesRecycleViewAdapter.OnItemClickListener listener) {
        super(itemView);
        this.binding = ViewSystemMessageItemBinding.bind(itemView);
        this.listener = listener;
    }

    private void toggleSelection(ArrayList<Long> selectedSystemMessageIds, InboxMessage m, View v) {
        if (selectedSystemMessageIds.contains(m.id)) {
            // Long.valueOf makes the removal go through remove(Object), so it matches by value.
            selectedSystemMessageIds.remove(Long.valueOf(m.id));
        } else {
            selectedSystemMessageIds.add(m.id);
        }
        try {
            // The position is NO_POSITION while the row is detached or awaiting layout, so the
            // listener is skipped then; a listener exception is only printed.
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(getBindingAdapterPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindMessage(@NonNull InboxMessage m, @NonNull ArrayList<Long> selectedSystemMessageIds) {
        // Empty content and the two match announcements, compared ignoring case, hide both texts
        // and attach no click listener.
        if (TextUtils.isEmpty(m.content) || "You two have been matched!".equalsIgnoreCase(m.content) || "You have found your \"Soul-match\"".equalsIgnoreCase(m.content)) {
            binding.tvContent.setVisibility(View.GONE);
            binding.tvTime.setVisibility(View.GONE);
            return;
        }
        Context context = itemView.getContext();
        binding.tvContent.setVisibility(View.VISIBLE);
        binding.tvContent.setText(m.content);
        binding.tvTime.setText(TwineDateTimeUtil.formatTimeAgo(context, m.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));

        // The time shows only for selected ids.
        if (selectedSystemMessageIds.contains(m.id)) {
            binding.tvTime.setVisibility(View.VISIBLE);
        } else {
            binding.tvTime.setVisibility(View.GONE);
        }

        binding.layoutContainer.setOnClickListener(v -> toggleSelection(selectedSystemMessageIds, m, v));
    }
}
